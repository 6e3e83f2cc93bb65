// Stand-in of the host platform: the result of a cross-tenant push (success, message, reports, target bill ids).
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CtConvertOperationResult {
    private boolean success;
    private String message;
    private CtReportManager reporter = new CtReportManager();
    private List<CtSourceBillReport> billReports = new ArrayList<>();
    private Set<Long> targetBillIds = new HashSet<>();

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

    public CtReportManager getReporter() {
        return reporter;
    }

    public List<CtSourceBillReport> getBillReports() {
        return billReports;
    }

    public Set<Long> getTargetBillIds() {
        return targetBillIds;
    }
}
