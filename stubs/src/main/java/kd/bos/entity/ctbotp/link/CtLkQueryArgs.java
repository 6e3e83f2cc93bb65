// Stand-in of the host platform: a link query by source tenants, accounts, entities and bill ids.
package kd.bos.entity.ctbotp.link;

import java.util.ArrayList;
import java.util.List;

public class CtLkQueryArgs {
    private List<String> sTenantCodes = new ArrayList<>();
    private List<String> sAccountIds = new ArrayList<>();
    private List<String> sEntityKeys = new ArrayList<>();
    private List<Long> sBillIds = new ArrayList<>();

    public static CtLkQueryArgs create() {
        return new CtLkQueryArgs();
    }

    public CtLkQueryArgs addSTenantCode(String tenantCode) {
        sTenantCodes.add(tenantCode);
        return this;
    }

    public CtLkQueryArgs addSAccountId(String accountId) {
        sAccountIds.add(accountId);
        return this;
    }

    public CtLkQueryArgs addSEntityKey(String entityKey) {
        sEntityKeys.add(entityKey);
        return this;
    }

    public CtLkQueryArgs addSBillIds(List<Long> billIds) {
        sBillIds.addAll(billIds);
        return this;
    }

    public List<String> getsTenantCodes() {
        return sTenantCodes;
    }

    public void setsTenantCodes(List<String> sTenantCodes) {
        this.sTenantCodes = sTenantCodes;
    }

    public List<String> getsAccountIds() {
        return sAccountIds;
    }

    public void setsAccountIds(List<String> sAccountIds) {
        this.sAccountIds = sAccountIds;
    }

    public List<String> getsEntityKeys() {
        return sEntityKeys;
    }

    public void setsEntityKeys(List<String> sEntityKeys) {
        this.sEntityKeys = sEntityKeys;
    }

    public List<Long> getsBillIds() {
        return sBillIds;
    }

    public void setsBillIds(List<Long> sBillIds) {
        this.sBillIds = sBillIds;
    }
}
