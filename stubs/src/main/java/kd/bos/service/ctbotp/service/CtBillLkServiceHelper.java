// Stand-in of the host platform: reads cross-tenant bill links.
package kd.bos.service.ctbotp.service;

import java.util.List;
import java.util.Map;

import kd.bos.entity.ctbotp.apiresponse.CtBillLkRes;
import kd.bos.entity.ctbotp.link.CtEntryLkUpQueryArgs;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkDownNode;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkUpNode;

public class CtBillLkServiceHelper {
    public static Map<Long, CtBFRowLinkDownNode> loadBillLinkDownNodes(String tenantId, String accountId, String entityKey,
            Long[] billIds, boolean onlyDirect) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static List<CtBillLkRes> getDirtBillLkDown(CtLkDownQueryArgs args) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static List<CtBFRowLinkUpNode> loadEntryLinkUpNodes(CtEntryLkUpQueryArgs args) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
