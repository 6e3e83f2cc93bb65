// Stand-in of the host platform: the id of a linked row (its bill).
package kd.bos.entity.botp.runtime;

public class BFRowId {
    private Long billId;

    public BFRowId(Long billId) {
        this.billId = billId;
    }

    public Long getBillId() {
        return billId;
    }
}
