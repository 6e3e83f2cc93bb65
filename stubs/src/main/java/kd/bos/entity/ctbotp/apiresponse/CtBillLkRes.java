// Stand-in of the host platform: one cross-tenant link as answered by the link service.
package kd.bos.entity.ctbotp.apiresponse;

public class CtBillLkRes {
    private Long sBillId;

    public Long getsBillId() {
        return sBillId;
    }

    public void setsBillId(Long sBillId) {
        this.sBillId = sBillId;
    }
}
