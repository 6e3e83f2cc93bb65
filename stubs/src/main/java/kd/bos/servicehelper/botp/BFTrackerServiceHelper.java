// Stand-in of the host platform: reads the link rows of bills.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.standin.Meta;
import kd.bos.standin.Store;

/**
 * Links are the rows of a link entry "<e>_lk" under entry e (or "billhead_lk" under the head), with fields
 * "<lk>_stableid", "<lk>_sbillid", "<lk>_sid": the source table, bill and row of row e.
 */
public class BFTrackerServiceHelper {
    /** For each stored bill id, the links to its direct source rows. */
    public static Map<Long, List<BFRow>> findDirtSourceBills(String entityNumber, Long[] billIds) {
        Map<Long, List<BFRow>> result = new LinkedHashMap<>();
        for (Long billId : billIds) {
            DynamicObject bill = Store.load(entityNumber, billId);
            if (bill == null) {
                continue;
            }
            List<BFRow> rows = new ArrayList<>();
            for (EntityType type : Meta.type(entityNumber).getAllEntities().values()) {
                if (!(type instanceof LinkEntryType)) {
                    continue;
                }
                String lk = type.getName();
                String owner = lk.equals("billhead_lk") ? entityNumber : lk.substring(0, lk.length() - 3);
                List<DynamicObject> owners = new ArrayList<>();
                if (owner.equals(entityNumber)) {
                    owners.add(bill);
                } else {
                    owners.addAll(rowsOf(bill, owner));
                }
                for (DynamicObject row : owners) {
                    for (DynamicObject link : row.getDynamicObjectCollection(lk)) {
                        rows.add(new BFRow(new BFRowId(link.getLong(lk + "_sbillid"))));
                    }
                }
            }
            result.put(billId, rows);
        }
        return result;
    }

    private static List<DynamicObject> rowsOf(DynamicObject obj, String entry) {
        List<DynamicObject> out = new ArrayList<>();
        if (obj.containsProperty(entry)) {
            out.addAll(obj.getDynamicObjectCollection(entry));
            return out;
        }
        for (kd.bos.dataentity.metadata.IDataEntityProperty p : obj.getDataEntityType().getProperties()) {
            if (p instanceof kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty) {
                for (DynamicObject row : obj.getDynamicObjectCollection(p.getName())) {
                    out.addAll(rowsOf(row, entry));
                }
            }
        }
        return out;
    }
}
