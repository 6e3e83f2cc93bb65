/*
 * Holds one key, display name and value as a serializable bean; code that builds a track node
 * fills it through setters, and readers such as the push test scan a node's field list for a
 * matching key.
 */
package kd.scmc.iscc.common;

import java.io.Serializable;

/**
 * One field of a CtTrackDataEntity node: its key, display name and value.
 */
public class CtTrackEntityField implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fieldKey;

    private String fieldName;

    private Object fieldValue;

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Object getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(Object fieldValue) {
        this.fieldValue = fieldValue;
    }
}
