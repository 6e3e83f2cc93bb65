/*
 * Mutable holder for a target tenant number, target bill entity type and tarBotpId, all strings
 * with no defaults or validation, so unset fields stay null.
 */
package kd.scmc.iscc.common;

public class CtTarBotpInfo {

    private String tarTenantNum;
    private String tarBillEntityType;
    private String tarBotpId;

    public String getTarTenantNum() {
        return tarTenantNum;
    }

    public void setTarTenantNum(String tarTenantNum) {
        this.tarTenantNum = tarTenantNum;
    }

    public String getTarBillEntityType() {
        return tarBillEntityType;
    }

    public void setTarBillEntityType(String tarBillEntityType) {
        this.tarBillEntityType = tarBillEntityType;
    }

    public String getTarBotpId() {
        return tarBotpId;
    }

    public void setTarBotpId(String tarBotpId) {
        this.tarBotpId = tarBotpId;
    }
}
