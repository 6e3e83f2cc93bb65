// Stand-in of the host platform: a row in a downstream link tree; its target rows are its children.
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CtBFRowLinkDownNode {
    private Map<CtBFRowId, CtBFRowLinkDownNode> tNodes = new LinkedHashMap<>();

    public Map<CtBFRowId, CtBFRowLinkDownNode> getTNodes() {
        return tNodes;
    }

    /** Every node below this one, depth first. */
    public List<CtBFRowLinkDownNode> findAllChildNodes() {
        List<CtBFRowLinkDownNode> result = new ArrayList<>();
        for (CtBFRowLinkDownNode child : tNodes.values()) {
            result.add(child);
            result.addAll(child.findAllChildNodes());
        }
        return result;
    }
}
