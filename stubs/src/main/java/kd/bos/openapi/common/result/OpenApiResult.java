// Stand-in of the host platform: answer of the standard open APIs, as the callers read it (status, message).
package kd.bos.openapi.common.result;

public class OpenApiResult {
    private boolean status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
