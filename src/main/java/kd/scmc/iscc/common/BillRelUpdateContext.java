/*
 * Wraps one back-fill configuration record and reads from it the number of a referenced entity and
 * a query filter for the related bill. getRelQFilter takes the related bill number and the filter
 * JSON from the record, builds a QFilter through FilterHelper, and keeps it in a small cache so
 * later calls with the same JSON reuse it.
 */
package kd.scmc.iscc.common;

import java.util.WeakHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.query.QFilter;
import kd.scmc.iscc.business.billrelupdate.FilterHelper;

public class BillRelUpdateContext {

    private DynamicObject cfg;	    // 当前元数据对应的回填配置

    public BillRelUpdateContext(DynamicObject cfg) {
        this.cfg = cfg;
    }

    /**
     * Keys are filter JSON strings; with weak keys an entry can drop out once nothing else holds
     * the key string, and the filter is then rebuilt on the next call.
     */
    private WeakHashMap<String, Object> cache = new WeakHashMap<>(4);   // 弱引用的缓存节点

    /**
     * Returns the "number" of the object referenced by the field, or null when the reference is
     * empty.
     */
    private String getEntityKey(DynamicObject cfg, String entityField) {
        DynamicObject dynamicObject = cfg.getDynamicObject(entityField);
        if (null == dynamicObject) {
            return null;
        }
        return dynamicObject.getString("number");
    }

    public QFilter getRelQFilter() {
        String relBill = this.getEntityKey(cfg, "relbill");
        String relFilterJson = cfg.getString("relbillfilterjson_tag");     // 过滤条件
        // Null is returned when either value is missing, so callers must handle having no filter.
        if (StringUtils.isBlank(relBill) || StringUtils.isBlank(relFilterJson)) {
            return null;
        }
        // The JSON text alone serves as the key because cfg is never reassigned after
        // construction.
        if (cache.containsKey(relFilterJson)) {
            return (QFilter) (cache.get(relFilterJson));
        }
        QFilter relFilter = FilterHelper.buildQFilterByCrCondition(relBill, relFilterJson);
        cache.put(relFilterJson, relFilter);
        return relFilter;
    }

    public String getEntityKey(String entityField) {
        DynamicObject dynamicObject = this.cfg.getDynamicObject(entityField);
        if (null == dynamicObject) {
            return null;
        }
        return dynamicObject.getString("number");
    }
}
