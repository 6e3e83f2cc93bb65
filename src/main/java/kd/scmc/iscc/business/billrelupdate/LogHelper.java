/*
 * Builds one error text from the exception's toString followed by its direct cause's toString, and
 * returns an empty string for null.
 */
package kd.scmc.iscc.business.billrelupdate;

public class LogHelper {

    /**
     * 错误日志信息
     */
    public static String errorLog(Exception e) {
        if (null == e) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder(e.toString());
        if (null != e.getCause()) {
            stringBuilder.append(e.getCause().toString());
        }
        return stringBuilder.toString();
    }

}
