// Stand-in of the host platform: the value of a cross-tenant field (plain value or basedata value).
package kd.bos.entity.ctbotp;

public class CtDataEntityFieldValue {
    private Object value;
    private CtDataBaseDataValue baseDataValue;

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public CtDataBaseDataValue getBaseDataValue() {
        return baseDataValue;
    }

    public void setBaseDataValue(CtDataBaseDataValue baseDataValue) {
        this.baseDataValue = baseDataValue;
    }
}
