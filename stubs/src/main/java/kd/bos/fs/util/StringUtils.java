// Stand-in of the host platform: string helpers of the file service.
package kd.bos.fs.util;

public class StringUtils {

    public static boolean isNotEmpty(String str) {
        return str != null && !str.isEmpty();
    }
}
