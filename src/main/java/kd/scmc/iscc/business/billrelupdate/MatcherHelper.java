/*
 * Finds the related-bill rows that a target bill entry should update, either by matching fields or
 * by tracing document link relations. generateQFilter ANDs one equality filter per "matchentry"
 * row of the config, taking each value from the target entry and converting it to the related
 * field's type. loadEntryLinkUpNodes traces link nodes upstream to a source main table and maps
 * each entry id to a source entry id, keyed by a primary-key field name. generateQFilterByRelation
 * reads a map of that shape to build an id filter on the related bill.
 */
package kd.scmc.iscc.business.billrelupdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.runtime.TableDefine;
import kd.bos.entity.ctbotp.link.CtEntryLkUpQueryArgs;
import kd.bos.entity.ctbotp.runtime.CtBFRowLinkUpNode;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ctbotp.service.CtBillLkServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.collections4.CollectionUtils;

public class MatcherHelper {

    private static final Log log = LogFactory.getLog(MatcherHelper.class);

    public static QFilter generateQFilter(String tarBillType, String relBillType, DynamicObject entryEntity, DynamicObject cfg) {
        // Starting from the always-true condition 1 = 1 lets any number of sub-filters be ANDed
        // on.
        QFilter qFilter = new QFilter("1", "=", 1);
        DynamicObjectCollection matchEntry = cfg.getDynamicObjectCollection("matchentry");
        // With no match rows, the method returns null rather than the bare 1 = 1 filter.
        if (ObjectUtils.isEmpty(matchEntry)) {
            return null;
        }
        MainEntityType tarEntityType = EntityMetadataCache.getDataEntityType(tarBillType);
        MainEntityType relEntityType = EntityMetadataCache.getDataEntityType(relBillType);
        List<QFilter> subFilters = MatcherHelper.buildQFilter(tarEntityType, relEntityType, entryEntity, matchEntry);
        for (QFilter subFilter : subFilters) {
            qFilter.and(subFilter);
        }
        return qFilter;
    }

    private static List<QFilter> buildQFilter(MainEntityType tarEntityType, MainEntityType relEntityType, DynamicObject entryEntity, DynamicObjectCollection matchRows) {
        List<QFilter> qFilters = new ArrayList<>(4);
        for (DynamicObject matchRow : matchRows) {
            // The value is read from the target entry at tarbillmatchfieldkey, and the filter is
            // placed on the related bill's relbillmatchfieldkey.
            String srcMatchField = matchRow.getString("relbillmatchfieldkey");
            String tgtMatchField = matchRow.getString("tarbillmatchfieldkey");
            // 构建数据包
            RowDataModel rowDataModel = new RowDataModel(entryEntity.getDataEntityType().getName(), tarEntityType);
            rowDataModel.setRowContext(entryEntity);
            //取值，并转换类型
            Object matchVal = DynamicHelper.getPropValueFromField(rowDataModel, tgtMatchField);
            // The value is converted to the related field's declared type so that the query
            // compares like with like.
            matchVal = convertType(relEntityType, srcMatchField, matchVal);
            qFilters.add(new QFilter(srcMatchField, "=", matchVal));
        }
        return qFilters;
    }

    private static Object convertType(MainEntityType entityType, String field, Object value) {
        if (Objects.isNull(value)) {
            return null;
        }
        // Base data is reduced to its primary key before conversion.
        if (value instanceof DynamicObject) {
            DynamicObject dynamicObject = (DynamicObject) value;
            value = dynamicObject.getPkValue();
        }
        IDataEntityProperty property = RowDataModel.findProperty(entityType, field);
        // For a field the related entity does not know, the value is returned unchanged.
        if (null == property) {
            return value;
        }
        Class clazz = property.getPropertyType();
        // This check is true when the property type is DynamicObject or one of its supertypes, so
        // reference fields are compared by a Long id. For example, the text "100" becomes 100L.
        if (clazz.isAssignableFrom(DynamicObject.class)) {
            return ConvertUtils.convert(value, Long.class);
        }
        return ConvertUtils.convert(value, clazz);
    }

    /**
     * 加载单据关联关系
     */
    public static Map<Long, Map<String, Object>> loadEntryLinkUpNodes(String entityKey, Set<Long> billIds, String entryKey, Set<Long> entryIds, String srcEntityKey) {
        RequestContext requestContext = RequestContext.get();
        CtEntryLkUpQueryArgs args = new CtEntryLkUpQueryArgs();
        // The query is scoped to the current tenant and account.
        args.settTenantCode(requestContext.getTenantCode());
        args.settAccountId(requestContext.getAccountId());
        args.settMainEntityKey(entityKey);
        args.settBillIds(new ArrayList<>(billIds));
        args.settEntryKey(entryKey);
        args.settEntryIds(new ArrayList<>(entryIds));
        // 加载单据关联关系
        List<CtBFRowLinkUpNode> relateRows = CtBillLkServiceHelper.loadEntryLinkUpNodes(args);
        if (CollectionUtils.isEmpty(relateRows)) {
            return Collections.emptyMap();
        }
        TableDefine srcMainTable = ConvertMetaServiceHelper.loadMainTableDefine(srcEntityKey);
        Long srcMainTableId = srcMainTable.getTableId();

        Map<Long, Long> entryIdMap = new HashMap<>(relateRows.size());
        for (CtBFRowLinkUpNode relateRow : relateRows) {
            // 查找溯源主表行
            List<CtBFRowLinkUpNode> upRows = relateRow.findSourceNodes(srcMainTableId);
            if (CollectionUtils.isEmpty(upRows)) {
                log.info("findSourceNodes执行失败,单据标识:{},表id:{}", srcEntityKey, srcMainTableId);
                continue;
            }
            // Only link nodes from the current tenant are kept.
            upRows = upRows.stream().filter(item -> requestContext.getTenantId().equals(item.getRowId().getTenantId())).collect(Collectors.toList());
            if (CollectionUtils.isEmpty(upRows)) {
                log.info("同租户数据过滤后关联关系为空,单据标识:{},表id:{},数据:{}", srcEntityKey, srcMainTableId, upRows);
                continue;
            }
            // The entry id of the first remaining node is used. If an entry id repeats across
            // relateRows, the later one overwrites the earlier.
            entryIdMap.put(relateRow.getRowId().getEntryId(), upRows.get(0).getRowId().getEntryId());
        }
        String pkField = "";
        if (ObjectUtils.isEmpty(entryIdMap)) {
            return Collections.emptyMap();
        } else {
            // The key is "id" when the entry key equals the entity key, and otherwise it is
            // "<entryKey>.id", for example "billentry.id".
            if (StringUtils.equals(entityKey, entryKey)) {
                pkField = "id";
            } else {
                pkField = entryKey + ".id";
            }
        }
        // Each target entry id maps to a single-entry map from pkField to the source entry id.
        Map<Long, Map<String, Object>> resultMap = new HashMap<>(relateRows.size());
        for (Map.Entry<Long, Long> entry : entryIdMap.entrySet()) {
            Map<String, Object> fieldMap = new HashMap<>(2);
            fieldMap.put(pkField, entry.getValue());
            resultMap.put(entry.getKey(), fieldMap);
        }
        return resultMap;
    }

    public static QFilter generateQFilterByRelation(String tarBillType, String relBillType, DynamicObject entity, DynamicObject cfg, Map<Long, Map<String, Object>> relationMap) {
        // The entity's "id" must be a key in relationMap. If it is missing, a warning is logged
        // and null is returned.
        Long id = entity.getLong("id");
        Map<String, Object> objectMap = relationMap.get(id);
        if (null == objectMap || objectMap.isEmpty()) {
            log.warn("未找到匹配关系,单据分录id:{}", entity.getPkValue());
            return null;
        }
        String tarEntry = cfg.getString("tarbillentry");
        String pkField;
        // The key is rebuilt from tarbillentry, so it must match the pkField that
        // loadEntryLinkUpNodes used for the same entry.
        if (tarBillType.equals(tarEntry)) {
            pkField = "id";
        } else {
            pkField = tarEntry + ".id";
        }
        Object pkId = objectMap.get(pkField);
        String relEntry = cfg.getString("relbillentry");
        // The filter is placed on the header id when relbillentry equals the bill type, and on the
        // entry id otherwise.
        if (relBillType.equals(relEntry)) {
            return new QFilter("id", "=", pkId);
        } else {
            return new QFilter(relEntry + ".id", "=", pkId);
        }
    }

}
