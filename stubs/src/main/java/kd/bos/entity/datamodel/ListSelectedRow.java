// Stand-in of the host platform: one selected row of a list.
package kd.bos.entity.datamodel;

/**
 * Only part of the platform class: getBillNo is not here.
 */
public class ListSelectedRow {

    private Object primaryKeyValue;
    private String billNo;
    private String name;

    public Object getPrimaryKeyValue() {
        return primaryKeyValue;
    }

    public void setPrimaryKeyValue(Object primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
