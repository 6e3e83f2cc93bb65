/*
 * Writes a collaboration status into the "coopstatus" field of stored bills, either for one bill
 * or in batches keyed by entity. Each method first reads the entity's metadata and skips any
 * entity type that has no such field, then loads only id and coopstatus, sets the new value and
 * saves the loaded objects back. The single-bill method leaves a bill alone when its stored status
 * is "C"; the batch methods set the value whatever the stored status is.
 */
package kd.scmc.iscc.common.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 更新协同状态
 *
 */
public class UpdateCoopStatusUtils {

    /**
     * Field key used for the metadata check and for reading and setting the value; the load calls
     * spell it again inside the literal "id,coopstatus".
     */
    private static final String COOP_STATUS = "coopstatus";

    /**
     * 更新单据的协同状态，已为“C”状态的单据不更新
     *
     * @param entityNumber 动态对象标识
     * @param billId       单据pk
     * @param coopStatus   协同状态值
     */
    public static void updateCoopStatus(String entityNumber, Long billId, String coopStatus) {
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
        IDataEntityProperty property = entityType.findProperty(COOP_STATUS);
        // An entity without a coopstatus property ends the call before anything is loaded or
        // saved.
        if (property == null) {
            return;
        }
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(billId, entityNumber, "id,coopstatus");
        // The literal is on the left, so a null stored status counts as not "C" and is
        // overwritten. For example, a stored "C" with a requested "B" means no set and no save.
        if (!"C".equals(dynamicObject.getString(COOP_STATUS))) {
            dynamicObject.set(COOP_STATUS, coopStatus);
            SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        }
    }

    /**
     * 根据单据ID批量更新单据的协同状态
     *
     * @param billInfo key:单据标识，value:单据id集合
     * @param value    协同状态值
     */
    public static void batchUpdateCoopStatus(Map<String, Set<Long>> billInfo, String value) {
        // Each map entry is one entity key with its bill ids, so each entity gets its own metadata
        // check, load and save.
        for (Map.Entry<String, Set<Long>> entry : billInfo.entrySet()) {
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entry.getKey());
            IDataEntityProperty property = entityType.findProperty(COOP_STATUS);
            if (null == property) {
                continue;
            }
            // Ids that match no stored bill just yield fewer objects; only the loaded ones are
            // changed and saved.
            DynamicObject[] billObj = BusinessDataServiceHelper.load(entry.getKey(), "id,coopstatus",
                    new QFilter("id", "in", entry.getValue()).toArray());
            for (DynamicObject dynamicObject : billObj) {
                dynamicObject.set(COOP_STATUS, value);
            }
            SaveServiceHelper.save(billObj);
        }
    }

    /**
     * 按协同状态分组批量更新单据的协同状态
     *
     * @param coopStatus2BillInfo key:协同状态，value:分组单据id集合map，key:单据标识， value:单据id集合
     */
    public static void batchUpdateCoopStatus(Map<String, Map<String, Set<Long>>> coopStatus2BillInfo) {
        // The first pass regroups status → entity → ids into entity → ids plus id → status, so the
        // second pass loads and saves each entity once, whatever the number of statuses.
        Map<String, Set<Long>> billType2Ids = new HashMap<>(16);
        Map<Long, String> billId2CoopStatus = new HashMap<>(16);
        for (Map.Entry<String, Map<String, Set<Long>>> entry : coopStatus2BillInfo.entrySet()) {
            String coopStatus = entry.getKey();
            Map<String, Set<Long>> subMap = entry.getValue();
            for (Map.Entry<String, Set<Long>> subEntry : subMap.entrySet()) {
                Set<Long> ids = subEntry.getValue();
                billType2Ids.computeIfAbsent(subEntry.getKey(), k -> new HashSet<>()).addAll(ids);
                ids.forEach(id -> {
                    // An id listed under two statuses keeps the one visited last, so the iteration
                    // order of the input map decides. Example: {"B": {"billA": [1,2]}, "C":
                    // {"billB": [3]}} gives {billA: [1,2], billB: [3]} and {1: B, 2: B, 3: C}.
                    billId2CoopStatus.put(id, coopStatus);
                });
            }
        }
        for (Map.Entry<String, Set<Long>> entry : billType2Ids.entrySet()) {
            String entityNumber = entry.getKey();
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityNumber);
            IDataEntityProperty property = entityType.findProperty(COOP_STATUS);
            if (null == property) {
                continue;
            }
            DynamicObject[] billObj =
                    BusinessDataServiceHelper.load(entityNumber, "id,coopstatus", new QFilter("id", "in", entry.getValue()).toArray());
            for (DynamicObject dynamicObject : billObj) {
                // The status is found by the loaded id alone, so the same id under two entity keys
                // gets one shared status.
                dynamicObject.set(COOP_STATUS, billId2CoopStatus.get(dynamicObject.getLong("id")));
            }
            SaveServiceHelper.save(billObj);
        }
    }

}
