// Stand-in of the host platform: a cross-tenant link from a source bill to a target bill.
package kd.bos.entity.ctbotp.link;

public class CtBillLk {
    private String sTenantCode;
    private String sAccountId;
    private String sEntityKey;
    private Long sBillId;
    private String tTenantCode;
    private String tAccountId;
    private String tEntityKey;
    private Long tBillId;

    public String getsTenantCode() {
        return sTenantCode;
    }

    public void setsTenantCode(String sTenantCode) {
        this.sTenantCode = sTenantCode;
    }

    public String getsAccountId() {
        return sAccountId;
    }

    public void setsAccountId(String sAccountId) {
        this.sAccountId = sAccountId;
    }

    public String getsEntityKey() {
        return sEntityKey;
    }

    public void setsEntityKey(String sEntityKey) {
        this.sEntityKey = sEntityKey;
    }

    public Long getSBillId() {
        return sBillId;
    }

    public void setSBillId(Long sBillId) {
        this.sBillId = sBillId;
    }

    public String gettTenantCode() {
        return tTenantCode;
    }

    public void settTenantCode(String tTenantCode) {
        this.tTenantCode = tTenantCode;
    }

    public String gettAccountId() {
        return tAccountId;
    }

    public void settAccountId(String tAccountId) {
        this.tAccountId = tAccountId;
    }

    public String gettEntityKey() {
        return tEntityKey;
    }

    public void settEntityKey(String tEntityKey) {
        this.tEntityKey = tEntityKey;
    }

    public Long getTBillId() {
        return tBillId;
    }

    public void setTBillId(Long tBillId) {
        this.tBillId = tBillId;
    }
}
