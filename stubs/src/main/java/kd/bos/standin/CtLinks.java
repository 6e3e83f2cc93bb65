// Stand-in of the host platform: the collaboration service's link store, one row per linked source row and target row across tenants.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CtLinks {
    private static final List<Row> ROWS = new CopyOnWriteArrayList<>();

    private CtLinks() {
    }

    /** A link from a source row to a target row; entry key and entry id are null for a link of whole bills. */
    public static final class Row {
        public final String sTenant, sAccount, sEntity, sEntryKey, tTenant, tAccount, tEntity, tEntryKey;
        public final Long sBillId, sEntryId, tBillId, tEntryId;

        public Row(String sTenant, String sAccount, String sEntity, String sEntryKey, Long sBillId, Long sEntryId,
                String tTenant, String tAccount, String tEntity, String tEntryKey, Long tBillId, Long tEntryId) {
            this.sTenant = sTenant;
            this.sAccount = sAccount;
            this.sEntity = sEntity;
            this.sEntryKey = sEntryKey;
            this.sBillId = sBillId;
            this.sEntryId = sEntryId;
            this.tTenant = tTenant;
            this.tAccount = tAccount;
            this.tEntity = tEntity;
            this.tEntryKey = tEntryKey;
            this.tBillId = tBillId;
            this.tEntryId = tEntryId;
        }
    }

    /** Empties the store (Host.boot). */
    public static void reset() {
        ROWS.clear();
    }

    public static void add(Row row) {
        ROWS.add(row);
    }

    /** Drops the links whose target is this bill (the bill was deleted). */
    public static void dropTarget(String tenant, String account, String entity, Long billId) {
        ROWS.removeIf(r -> r.tTenant.equals(tenant) && java.util.Objects.equals(r.tAccount, account)
                && r.tEntity.equals(entity) && r.tBillId.equals(billId));
    }

    /** The links whose source is this bill. */
    public static List<Row> down(String tenant, String account, String entity, Long billId) {
        List<Row> found = new ArrayList<>();
        for (Row r : ROWS) {
            if (r.sTenant.equals(tenant) && r.sAccount.equals(account) && r.sEntity.equals(entity) && r.sBillId.equals(billId)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The links whose target is this bill. */
    public static List<Row> up(String tenant, String account, String entity, Long billId) {
        List<Row> found = new ArrayList<>();
        for (Row r : ROWS) {
            if (r.tTenant.equals(tenant) && r.tAccount.equals(account) && r.tEntity.equals(entity) && r.tBillId.equals(billId)) {
                found.add(r);
            }
        }
        return found;
    }
}
