// Stand-in of the host platform: builds an entity's property tree from its metadata.
package kd.bos.metadata.treebuilder;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

public class FormTreeBuilder {
    public static TreeNode buildDynamicPropertyTree(MainEntityType entityType, PropTreeBuildOption option) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
