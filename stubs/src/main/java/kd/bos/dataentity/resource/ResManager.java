// Stand-in of the host platform: multi-language text resources; gives back the source text with its arguments put in.
package kd.bos.dataentity.resource;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResManager {

    private static final Pattern PERCENT_ARG = Pattern.compile("%(\\d+)(?!\\$)");

    // Puts args into "{0}", "{1}"... places.
    public static String loadKDString(String text, String resId, String project, Object... args) {
        if (text == null || args == null) {
            return text;
        }
        String result = text;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    // Puts args into "%1", "%2"... places.
    public static String loadResFormat(String text, String resId, String project, Object... args) {
        if (text == null || args == null) {
            return text;
        }
        Matcher m = PERCENT_ARG.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int index = Integer.parseInt(m.group(1)) - 1;
            String value = index >= 0 && index < args.length ? String.valueOf(args[index]) : m.group();
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
