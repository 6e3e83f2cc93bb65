// Stand-in of the host platform: the base unchecked exception, carrying an ErrorCode whose message takes {0}-style args.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorCode errorCode;

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode == null ? null : errorCode.getMessage(), args), cause);
        this.errorCode = errorCode;
    }

    private static String format(String message, Object... args) {
        if (message == null || args == null) {
            return message;
        }
        String result = message;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }
}
