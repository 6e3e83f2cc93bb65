/*
 * Runs as a plain main program with no assertions. The service config is built through a form view
 * so its form plug-ins react as they would to user input. The field mapping, supplier and orders
 * are saved directly with the save helper, and both orders are then audited in one call. Success
 * flags, form tips, the audited ids and every row of the record and log entities are printed for
 * reading.
 */
package kd.scmc.iscc.example;

import java.util.Date;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.FormView;
import kd.bos.standin.Forms;
import kd.bos.standin.Host;

/**
 * The start: boots the host stand-in with the project's metadata and walks one flow through the real plug-ins.
 * A service config of group IsccRecord on the purchase order's audit is saved on its form, a field mapping is
 * saved, two purchase orders are audited, and the collaboration records and the log the project wrote are printed.
 */
public class CollaborationExample {

    /**
     * Creates and saves an object from alternating key and value arguments, e.g. ("number",
     * "SUP-01", "name", "Supplier one"). An odd count throws when the last key has no value, and a
     * non-string key fails the cast.
     */
    private static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[] {obj});
        return obj;
    }

    public static void main(String[] args) {
        Host.boot("group", "acc", 1L, 1L);
        DynamicObject group = save("iscc_servicegroup", "number", "IsccRecord", "name", "collaboration records");

        // Values set on the view fire the form's change handling, and save runs the operation from
        // the form; tips collects any messages the form showed.
        FormView config = Forms.create("iscc_servicecfg");
        config.setValue("group", group.getPkValue());
        config.setValue("billobject", "pm_purorderbill");
        config.setValue("billoperation", "audit");
        config.setValue("enable", "1");
        OperationResult saved = config.operate("save");
        System.out.println("service config saved: " + saved.isSuccess() + ", tips " + config.tips());

        DynamicObject mapping = BusinessDataServiceHelper.newDynamicObject("sbs_billfieldmapping");
        mapping.set("sourcebill", "pm_purorderbill");
        mapping.set("targetobj", "iscc_collaborarecord");
        mapping.set("isenable", true);
        DynamicObjectCollection cols = mapping.getDynamicObjectCollection("colsmap");
        // Each pair maps a target record column to a source order field: billno from billno,
        // bizdate from biztime, and joinbillno from the supplier's number.
        for (String[] col : new String[][] {{"billno", "billno"}, {"bizdate", "biztime"}, {"joinbillno", "supplier.number"}}) {
            DynamicObject row = cols.addNew();
            row.set("targetobjcol", col[0]);
            row.set("sourcebillcol", col[1]);
            row.set("selectvalue", "0");
        }
        SaveServiceHelper.save(new DynamicObject[] {mapping});

        DynamicObject supplier = save("bd_supplier", "number", "SUP-01", "name", "Supplier one");
        // Two orders at status B with the same supplier and the current time as biztime; only
        // their primary keys are passed to the audit.
        Object[] orders = {save("pm_purorderbill", "billno", "PO-001", "billstatus", "B", "supplier", supplier, "biztime",
                new Date()).getPkValue(), save("pm_purorderbill", "billno", "PO-002", "billstatus", "B", "supplier",
                supplier, "biztime", new Date()).getPkValue()};
        OperationResult audited = OperationServiceHelper.executeOperate("audit", "pm_purorderbill", orders, OperateOption.create());
        System.out.println("purchase orders audited: " + audited.isSuccess() + " " + audited.getSuccessPkIds());

        // A null filter returns every row, so records from both orders appear.
        for (DynamicObject rec : QueryServiceHelper.query("iscc_collaborarecord", "billno, billid, bizdate, joinbillno", null)) {
            System.out.println("record: billno=" + rec.get("billno") + " billid=" + rec.get("billid") + " bizdate="
                    + rec.get("bizdate") + " joinbillno=" + rec.get("joinbillno"));
        }
        for (DynamicObject log : QueryServiceHelper.query("iscc_collaborarelog", "service, opname, status, params", null)) {
            System.out.println("log: service=" + log.get("service") + " op=" + log.get("opname") + " status="
                    + log.get("status") + " params=" + log.get("params"));
        }
    }
}
