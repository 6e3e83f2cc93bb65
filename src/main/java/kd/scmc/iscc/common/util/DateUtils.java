package kd.scmc.iscc.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

    /**
     * Parses a date written as yyyy-MM-dd, optionally followed by HH:mm or HH:mm:ss. A null string
     * gives null; any other text throws IllegalArgumentException.
     */
    public static Date parseDate(String str) {
        if (str == null) {
            return null;
        }
        String text = str.trim();
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            try {
                return format.parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        throw new IllegalArgumentException("Unparseable date: " + str);
    }
}
