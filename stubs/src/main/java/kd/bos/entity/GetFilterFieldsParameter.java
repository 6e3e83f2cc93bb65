// Stand-in of the host platform: which fields of an entity type a filter grid offers.
package kd.bos.entity;

public class GetFilterFieldsParameter {

    private final MainEntityType entityType;
    private boolean onlyMainEntityField;
    private boolean needFlexField = true;

    public GetFilterFieldsParameter(MainEntityType entityType) {
        this.entityType = entityType;
    }

    public MainEntityType getEntityType() {
        return entityType;
    }

    public boolean isOnlyMainEntityField() {
        return onlyMainEntityField;
    }

    public void setOnlyMainEntityField(boolean onlyMainEntityField) {
        this.onlyMainEntityField = onlyMainEntityField;
    }

    public boolean isNeedFlexField() {
        return needFlexField;
    }

    public void setNeedFlexField(boolean needFlexField) {
        this.needFlexField = needFlexField;
    }
}
