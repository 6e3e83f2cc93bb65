// Stand-in of the host platform: reads a bill's values from one entry row by (entry-prefixed) property keys.
package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;

public class RowDataModel {
    private final String entryKey;
    private final MainEntityType mainEntityType;
    private DynamicObject rowContext;

    public RowDataModel(String entryKey, MainEntityType mainEntityType) {
        this.entryKey = entryKey;
        this.mainEntityType = mainEntityType;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setRowContext(DynamicObject rowContext) {
        this.rowContext = rowContext;
    }

    public Object getValue(String key) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static IDataEntityProperty findProperty(MainEntityType mainEntityType, String key) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
