// Stand-in of the host platform: a query for the upstream links of target bill entry rows.
package kd.bos.entity.ctbotp.link;

import java.util.ArrayList;
import java.util.List;

public class CtEntryLkUpQueryArgs {
    private String tTenantCode;
    private String tAccountId;
    private String tMainEntityKey;
    private List<Long> tBillIds = new ArrayList<>();
    private String tEntryKey;
    private List<Long> tEntryIds = new ArrayList<>();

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

    public String gettMainEntityKey() {
        return tMainEntityKey;
    }

    public void settMainEntityKey(String tMainEntityKey) {
        this.tMainEntityKey = tMainEntityKey;
    }

    public List<Long> gettBillIds() {
        return tBillIds;
    }

    public void settBillIds(List<Long> tBillIds) {
        this.tBillIds = tBillIds;
    }

    public String gettEntryKey() {
        return tEntryKey;
    }

    public void settEntryKey(String tEntryKey) {
        this.tEntryKey = tEntryKey;
    }

    public List<Long> gettEntryIds() {
        return tEntryIds;
    }

    public void settEntryIds(List<Long> tEntryIds) {
        this.tEntryIds = tEntryIds;
    }
}
