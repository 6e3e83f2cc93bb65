// Stand-in of the host platform: the id of a linked row in some tenant (tenant, account, entity, table, bill, row).
package kd.bos.entity.ctbotp.runtime;

import java.util.Objects;

public class CtBFRowId {
    private String tenantId;
    private String accountId;
    private String mainEntityKey;
    private Long tableId;
    private Long billId;
    private Long entryId;

    public CtBFRowId(String tenantId, String accountId, String mainEntityKey, Long tableId, Long billId, Long entryId) {
        this.tenantId = tenantId;
        this.accountId = accountId;
        this.mainEntityKey = mainEntityKey;
        this.tableId = tableId;
        this.billId = billId;
        this.entryId = entryId;
    }

    public String getTenantId() {
        return tenantId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getMainEntityKey() {
        return mainEntityKey;
    }

    public Long getTableId() {
        return tableId;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getEntryId() {
        return entryId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CtBFRowId)) {
            return false;
        }
        CtBFRowId other = (CtBFRowId) o;
        return Objects.equals(tenantId, other.tenantId) && Objects.equals(accountId, other.accountId)
                && Objects.equals(mainEntityKey, other.mainEntityKey) && Objects.equals(tableId, other.tableId)
                && Objects.equals(billId, other.billId) && Objects.equals(entryId, other.entryId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tenantId, accountId, mainEntityKey, tableId, billId, entryId);
    }

    @Override
    public String toString() {
        return tenantId + "/" + accountId + "/" + mainEntityKey + "/" + tableId + "/" + billId + "/" + entryId;
    }
}
