/*
 * Serializable tree node for tracked data: an entity key and name, its field list, and child
 * entries grouped by a string key, where each group is a list of further nodes. Getters return the
 * stored references, not copies.
 */
package kd.scmc.iscc.common;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CtTrackDataEntity implements Serializable {

    private static final long serialVersionUID = 6220012958813416617L;

    private String entityKey;

    private String entityName;

    private List<CtTrackEntityField> fieldList;

    /**
     * Null until set. Java serialization of a node also writes this map, the field list and their
     * contents, so they must be serializable too.
     */
    private Map<String, List<CtTrackDataEntity>> entityEntrys;

    public String getEntityKey() {
        return entityKey;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Map<String, List<CtTrackDataEntity>> getEntityEntrys() {
        return entityEntrys;
    }

    public void setEntityEntrys(Map<String, List<CtTrackDataEntity>> entityEntrys) {
        this.entityEntrys = entityEntrys;
    }

    public List<CtTrackEntityField> getFieldList() {
        return fieldList;
    }

    public void setFieldList(List<CtTrackEntityField> fieldList) {
        this.fieldList = fieldList;
    }
}
