// Stand-in of the host platform: a row in an upstream link tree; its source rows are its parents.
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CtBFRowLinkUpNode {
    private CtBFRowId rowId;
    private Map<CtBFRowId, CtBFRowLinkUpNode> sNodes = new LinkedHashMap<>();

    public CtBFRowLinkUpNode(CtBFRowId rowId) {
        this.rowId = rowId;
    }

    public CtBFRowId getRowId() {
        return rowId;
    }

    public Map<CtBFRowId, CtBFRowLinkUpNode> getSNodes() {
        return sNodes;
    }

    /** The upstream nodes, at any depth, whose row lies in the given table. */
    public List<CtBFRowLinkUpNode> findSourceNodes(Long tableId) {
        List<CtBFRowLinkUpNode> result = new ArrayList<>();
        for (CtBFRowLinkUpNode source : sNodes.values()) {
            if (Objects.equals(tableId, source.getRowId().getTableId())) {
                result.add(source);
            }
            result.addAll(source.findSourceNodes(tableId));
        }
        return result;
    }
}
