// Stand-in of the host platform: answer of the standard open APIs (status, errorCode, message, data).
package kd.bos.openapi.common.result;

public class OpenApiResult {

    private boolean status;
    private String errorCode;
    private String message;
    private Object data;

    public static OpenApiResult success(Object data) {
        OpenApiResult result = new OpenApiResult();
        result.setStatus(true);
        result.setData(data);
        return result;
    }

    public static OpenApiResult fail(String errorCode, String message) {
        OpenApiResult result = new OpenApiResult();
        result.setStatus(false);
        result.setErrorCode(errorCode);
        result.setMessage(message);
        return result;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
