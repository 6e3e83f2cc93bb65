// Stand-in of the host platform: event args after the target bills' operation (links, saved ids, failed ids with messages).
package kd.bos.entity.ctbotp.plugin.save.args;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.ctbotp.link.CtBillLk;

public class AfterTargetBillOperationEventArgs {
    private List<CtBillLk> ctBillLks;
    private Set<Long> saveSuccessIds;
    private Map<Long, String> failIds;

    public AfterTargetBillOperationEventArgs(List<CtBillLk> ctBillLks, Set<Long> saveSuccessIds, Map<Long, String> failIds) {
        this.ctBillLks = ctBillLks;
        this.saveSuccessIds = saveSuccessIds;
        this.failIds = failIds;
    }

    public List<CtBillLk> getCtBillLks() {
        return ctBillLks;
    }

    public Set<Long> getSaveSuccessIds() {
        return saveSuccessIds;
    }

    public Map<Long, String> getFailIds() {
        return failIds;
    }

    @Override
    public String toString() {
        return "AfterTargetBillOperationEventArgs{ctBillLks=" + (ctBillLks == null ? 0 : ctBillLks.size())
                + ", saveSuccessIds=" + saveSuccessIds + ", failIds=" + failIds + "}";
    }
}
