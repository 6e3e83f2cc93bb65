// Stand-in of the host platform: options for building a field tree (which entities, which property classes).
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class EntityFieldTreeBuildOption extends PropTreeBuildOption {
    private boolean onlyBillHead;
    private boolean includeBDRefProp = true;
    private String currentEntity;
    private boolean includeParentEntity;
    private boolean includeChildEntity = true;
    private IDataEntityProperty matchedProperty;
    private final List<Class<?>> invalidClassTypes = new ArrayList<>();
    private final List<Class<?>> matchedClassTypes = new ArrayList<>();

    public boolean isOnlyBillHead() {
        return onlyBillHead;
    }

    public void setOnlyBillHead(boolean onlyBillHead) {
        this.onlyBillHead = onlyBillHead;
    }

    public boolean isIncludeBDRefProp() {
        return includeBDRefProp;
    }

    public void setIncludeBDRefProp(boolean includeBDRefProp) {
        this.includeBDRefProp = includeBDRefProp;
    }

    public String getCurrentEntity() {
        return currentEntity;
    }

    public void setCurrentEntity(String currentEntity) {
        this.currentEntity = currentEntity;
    }

    public boolean isIncludeParentEntity() {
        return includeParentEntity;
    }

    public void setIncludeParentEntity(boolean includeParentEntity) {
        this.includeParentEntity = includeParentEntity;
    }

    public boolean isIncludeChildEntity() {
        return includeChildEntity;
    }

    public void setIncludeChildEntity(boolean includeChildEntity) {
        this.includeChildEntity = includeChildEntity;
    }

    public IDataEntityProperty getMatchedProperty() {
        return matchedProperty;
    }

    public void setMatchedProperty(IDataEntityProperty matchedProperty) {
        this.matchedProperty = matchedProperty;
    }

    public List<Class<?>> getInvalidClassTypes() {
        return invalidClassTypes;
    }

    public void addInvalidClassTypes(Class<?> type) {
        invalidClassTypes.add(type);
    }

    public List<Class<?>> getMatchedClassTypes() {
        return matchedClassTypes;
    }

    public void addMatchedClassTypes(Class<?> type) {
        matchedClassTypes.add(type);
    }
}
