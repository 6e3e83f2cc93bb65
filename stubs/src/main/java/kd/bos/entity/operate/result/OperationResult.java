// Stand-in of the host platform: result of an operation (success flag, message, errors, ids that succeeded).
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;
    private String message;
    private final List<OperateErrorInfo> allErrorOrValidateInfo = new ArrayList<>();
    private final List<Object> successPkIds = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<OperateErrorInfo> getAllErrorOrValidateInfo() {
        return allErrorOrValidateInfo;
    }

    public void addErrorInfo(OperateErrorInfo errorInfo) {
        allErrorOrValidateInfo.add(errorInfo);
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }
}
