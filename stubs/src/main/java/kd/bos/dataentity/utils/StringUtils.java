// Stand-in of the host platform: string helpers.
package kd.bos.dataentity.utils;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

    // Null, or a value whose text is only whitespace.
    public static boolean isBlank(Object value) {
        return value == null || value.toString().trim().isEmpty();
    }

    public static boolean isNotBlank(Object value) {
        return !isBlank(value);
    }

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }

    public static boolean equals(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    // Splits on the separator string; empty parts are dropped.
    public static String[] split(String str, String separator) {
        if (str == null) {
            return null;
        }
        List<String> parts = new ArrayList<>();
        if (separator == null || separator.isEmpty()) {
            parts.add(str);
        } else {
            int from = 0;
            int at;
            while ((at = str.indexOf(separator, from)) >= 0) {
                if (at > from) {
                    parts.add(str.substring(from, at));
                }
                from = at + separator.length();
            }
            if (from < str.length()) {
                parts.add(str.substring(from));
            }
        }
        return parts.toArray(new String[0]);
    }

    // Negative indexes count from the end; out-of-range indexes are clamped.
    public static String substring(String str, int start, int end) {
        if (str == null) {
            return null;
        }
        int len = str.length();
        int s = start < 0 ? len + start : start;
        int e = end < 0 ? len + end : end;
        s = Math.max(0, Math.min(s, len));
        e = Math.max(0, Math.min(e, len));
        return s >= e ? "" : str.substring(s, e);
    }
}
