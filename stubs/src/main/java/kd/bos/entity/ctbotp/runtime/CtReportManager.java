// Stand-in of the host platform: the overall outcome of a cross-tenant push (success and error message).
package kd.bos.entity.ctbotp.runtime;

public class CtReportManager {
    private boolean success = true;
    private String errorMsg;

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
