// Stand-in of the host platform: one field of a bill carried across tenants.
package kd.bos.entity.ctbotp;

public class CtDataEntityField {
    private String name;
    private CtDataEntityFieldValue value = new CtDataEntityFieldValue();
    private String baseDataNumber;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CtDataEntityFieldValue getValue() {
        return value;
    }

    public void setValue(CtDataEntityFieldValue value) {
        this.value = value;
    }

    public String getBaseDataNumber() {
        return baseDataNumber;
    }

    public void setBaseDataNumber(String baseDataNumber) {
        this.baseDataNumber = baseDataNumber;
    }
}
