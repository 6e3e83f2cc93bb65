// Stand-in of the host platform: the failures of one source bill in a cross-tenant push, by bill and by row.
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.List;

public class CtSourceBillReport {
    private List<String> failMessages = new ArrayList<>();
    private List<CtSourceRowReport> linkEntityRowReports = new ArrayList<>();

    public List<String> getFailMessages() {
        return failMessages;
    }

    public List<CtSourceRowReport> getLinkEntityRowReports() {
        return linkEntityRowReports;
    }
}
