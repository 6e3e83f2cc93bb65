// Stand-in of the host platform: reads cross-tenant bill links (from the collaboration service's link store).
package kd.bos.service.ctbotp.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.entity.ctbotp.apiresponse.CtBillLkRes;
import kd.bos.entity.ctbotp.link.CtEntryLkUpQueryArgs;
import kd.bos.entity.ctbotp.link.CtLkDownQueryArgs;
import kd.bos.entity.ctbotp.runtime.CtBFRowId;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkDownNode;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkUpNode;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.standin.CtLinks;

public class CtBillLkServiceHelper {
    /** For each bill, its node of whole bills: the target bills below it (and, unless onlyDirect, theirs in turn). */
    public static Map<Long, CtBFRowLinkDownNode> loadBillLinkDownNodes(String tenantId, String accountId, String entityKey,
            Long[] billIds, boolean onlyDirect) {
        Map<Long, CtBFRowLinkDownNode> nodes = new LinkedHashMap<>();
        for (Long billId : billIds) {
            nodes.put(billId, downNode(new CtBFRowId(tenantId, accountId, entityKey, null, billId, null), onlyDirect));
        }
        return nodes;
    }

    private static CtBFRowLinkDownNode downNode(CtBFRowId id, boolean onlyDirect) {
        CtBFRowLinkDownNode node = new CtBFRowLinkDownNode();
        for (CtLinks.Row r : CtLinks.down(id.getTenantId(), id.getAccountId(), id.getMainEntityKey(), id.getBillId())) {
            CtBFRowId t = new CtBFRowId(r.tTenant, r.tAccount, r.tEntity, null, r.tBillId, null);
            if (!node.getTNodes().containsKey(t)) {
                node.getTNodes().put(t, onlyDirect ? new CtBFRowLinkDownNode() : downNode(t, false));
            }
        }
        return node;
    }

    /** One answer per source bill and direct target bill. */
    public static List<CtBillLkRes> getDirtBillLkDown(CtLkDownQueryArgs args) {
        Set<List<Long>> pairs = new LinkedHashSet<>();
        for (Long billId : args.getsBillIds()) {
            for (CtLinks.Row r : CtLinks.down(args.getsTenantCode(), args.getsAccountId(), args.getsEntityKey(), billId)) {
                List<Long> pair = new ArrayList<>();
                pair.add(r.sBillId);
                pair.add(r.tBillId);
                pairs.add(pair);
            }
        }
        List<CtBillLkRes> result = new ArrayList<>();
        for (List<Long> pair : pairs) {
            CtBillLkRes res = new CtBillLkRes();
            res.setsBillId(pair.get(0));
            result.add(res);
        }
        return result;
    }

    /** For each asked target row that has links, its node with its source rows (and theirs in turn); table ids as ConvertMetaServiceHelper gives them. */
    public static List<CtBFRowLinkUpNode> loadEntryLinkUpNodes(CtEntryLkUpQueryArgs args) {
        Map<CtBFRowId, CtBFRowLinkUpNode> nodes = new LinkedHashMap<>();
        for (Long billId : args.gettBillIds()) {
            for (CtLinks.Row r : CtLinks.up(args.gettTenantCode(), args.gettAccountId(), args.gettMainEntityKey(), billId)) {
                if (args.gettEntryKey().equals(r.tEntryKey) && (args.gettEntryIds().isEmpty() || args.gettEntryIds().contains(r.tEntryId))) {
                    CtBFRowId t = new CtBFRowId(r.tTenant, r.tAccount, r.tEntity, tableId(r.tEntity, r.tEntryKey), r.tBillId, r.tEntryId);
                    if (!nodes.containsKey(t)) {
                        CtBFRowLinkUpNode node = new CtBFRowLinkUpNode(t);
                        node.getSNodes().putAll(sources(t, r.tEntryKey));
                        nodes.put(t, node);
                    }
                }
            }
        }
        return new ArrayList<>(nodes.values());
    }

    private static Map<CtBFRowId, CtBFRowLinkUpNode> sources(CtBFRowId row, String entryKey) {
        Map<CtBFRowId, CtBFRowLinkUpNode> sources = new LinkedHashMap<>();
        for (CtLinks.Row r : CtLinks.up(row.getTenantId(), row.getAccountId(), row.getMainEntityKey(), row.getBillId())) {
            if (java.util.Objects.equals(entryKey, r.tEntryKey) && java.util.Objects.equals(row.getEntryId(), r.tEntryId)) {
                CtBFRowId s = new CtBFRowId(r.sTenant, r.sAccount, r.sEntity, tableId(r.sEntity, r.sEntryKey), r.sBillId, r.sEntryId);
                CtBFRowLinkUpNode node = new CtBFRowLinkUpNode(s);
                node.getSNodes().putAll(sources(s, r.sEntryKey));
                sources.put(s, node);
            }
        }
        return sources;
    }

    private static Long tableId(String entity, String entryKey) {
        return ConvertMetaServiceHelper.loadTableDefine(entity, entryKey == null ? entity : entryKey).getTableId();
    }
}
