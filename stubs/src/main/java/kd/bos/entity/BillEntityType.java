// Stand-in of the host platform: the type of a bill, naming its bill status field.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    private String billStatus = "billstatus";

    public String getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(String billStatus) {
        this.billStatus = billStatus;
    }
}
