// Stand-in of the host platform: options for building an entity's property tree.
package kd.bos.metadata.treebuilder;

public class PropTreeBuildOption {
    private boolean includePKField;
    private boolean includeEntryEntityAsKeyPrefix;

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    public boolean isIncludeEntryEntityAsKeyPrefix() {
        return includeEntryEntityAsKeyPrefix;
    }

    public void setIncludeEntryEntityAsKeyPrefix(boolean includeEntryEntityAsKeyPrefix) {
        this.includeEntryEntityAsKeyPrefix = includeEntryEntityAsKeyPrefix;
    }
}
