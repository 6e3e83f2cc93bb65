/*
 * The static create is the only code that assigns the two private fields, so an instance keeps the
 * ids it was made with; the group-tenant lookup in the push test returns one.
 */
package kd.scmc.iscc.common;

/**
 * Identifies one tenant by its tenant id and account id.
 */
public class TenantInfo {

    private String tenantId;
    private String accountId;

    public static TenantInfo create(String tenantId, String accountId) {
        TenantInfo tenantInfo = new TenantInfo();
        tenantInfo.tenantId = tenantId;
        tenantInfo.accountId = accountId;
        return tenantInfo;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }
}
