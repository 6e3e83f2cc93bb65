// Stand-in of the host platform: one cross-tenant link as answered by the link service.
package kd.bos.entity.ctbotp.apiresponse;

public class CtBillLkRes {
    private Long sBillId;
    private Long tBillId;

    public Long getsBillId() {
        return sBillId;
    }

    public void setsBillId(Long sBillId) {
        this.sBillId = sBillId;
    }

    public Long gettBillId() {
        return tBillId;
    }

    public void settBillId(Long tBillId) {
        this.tBillId = tBillId;
    }
}
