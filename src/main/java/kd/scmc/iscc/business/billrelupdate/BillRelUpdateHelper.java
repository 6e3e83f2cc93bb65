/*
 * Applies enabled bill-update configurations to one target bill after a trigger operation.
 * Configurations run in ascending id order; for each one the code checks the target filter, looks
 * up a related bill row for every target entry row, copies the configured values onto that row,
 * adds link rows to the related bill and saves the bill. Related rows are found by matching
 * configured fields, or, for match type B, through the target's upstream links loaded beforehand.
 * Progress and failures for each configuration go into the BillRelUpdateLog held in a field, which
 * getAssignMap and buildLink read, so both depend on doBiz having set it for the current
 * configuration. Operations listed after the save are not run here; they are handed to
 * BillRelUpdateExeOpService inside a new KDTX global session.
 */
package kd.scmc.iscc.business.billrelupdate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DBRoute;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRValByCondition;
import kd.bos.entity.botp.CRValByConditionType;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.botp.runtime.BFRow;
import kd.bos.entity.botp.runtime.BFRowId;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.formula.FormulaEngine;
import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.Param;
import kd.bos.kdtx.sdk.constant.Propagation;
import kd.bos.kdtx.sdk.session.ec.ECGlobalSession;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.botp.ConvertMetaServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.iscc.business.FormShowHelper;
import kd.scmc.iscc.common.BillRelUpdateContext;
import kd.scmc.iscc.common.BillRelUpdateLog;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.ObjectUtils;

public class BillRelUpdateHelper {

    private final Log log = LogFactory.getLog(BillRelUpdateHelper.class);

    /**
     * Log of the configuration being processed. doBiz replaces it for each configuration, and
     * assign writes the failure of whichever configuration threw into it.
     */
    private BillRelUpdateLog billRelUpdateLog;

    /**
     * Context built from the current configuration. getAssignMap takes its extra related-bill
     * filter from here.
     */
    private BillRelUpdateContext context;

    /**
     * 匹配关联数据
     *
     * @param entity      当前目标单据行
     * @param cfg         单据更新方案
     * @param relationMap 分录关联关系，仅按关联关系匹配时使用
     * @return 目标字段与待赋值的值
     */
    private Map<String, Object> getAssignMap(DynamicObject entity, DynamicObject cfg,
                                             Map<Long, Map<String, Object>> relationMap) {
        // Both bill types are numbers of referenced base data in the configuration; if either is
        // unset, no query is made and the row is left unchanged.
        String tarBillType = getEntityKey(cfg, "tarbill");
        String relBillType = getEntityKey(cfg, "relbill");
        QFilter qFilter = null;
        if ((null != relBillType) && (null != tarBillType)) {
            String matchType = cfg.getString("matchtype");
            // Match type B builds the filter from relationMap, the upstream links loaded in doBiz;
            // any other value matches on configured fields.
            if ("B".equals(matchType)) {
                //通过分录关联关系匹配
                qFilter = MatcherHelper.generateQFilterByRelation(tarBillType, relBillType, entity, cfg, relationMap);
            } else {
                //正向匹配
                qFilter = MatcherHelper.generateQFilter(tarBillType, relBillType, entity, cfg);
            }
            // A null filter means no match condition could be built for this row, so the row is
            // skipped without a failure.
            if (null == qFilter) {
                return Collections.emptyMap();
            }
            // The context's extra filter narrows both match modes by being ANDed onto the filter
            // just built.
            QFilter relFilter = context.getRelQFilter();
            if (null != relFilter) {
                qFilter.and(relFilter);
            }
            DynamicObjectCollection assignRows = cfg.getDynamicObjectCollection("assignentry");
            String relEntry = cfg.getString("relbillentry");
            String selectFields = buildRelSelectFields(relBillType, relEntry, cfg);
            // Only one related row is read. It carries id, billno, the related entry id as
            // entryid, and every field the assignment rows read.
            DynamicObject relBill = QueryServiceHelper.queryOne(relBillType, selectFields, qFilter.toArray());
            // A missing related row aborts the whole run: the exception propagates through doBiz
            // to assign, which saves it as the failure log, so later rows and configurations are
            // not processed.
            if (null == relBill) {
                int seq = entity.getInt("seq");
                String errorMsg = ResManager.loadKDString("目标单的第 {0} 行：匹配不到关联单（匹配条件：{1}）。",
                        "BillRelUpdateHelper_2", "scmc-iscc-form",
                        seq, qFilter.toString());
                throw new KDBizException(errorMsg);
            }
            // These values feed buildLink, which needs the related bill id and the map from target
            // to related entry ids built from the per-row ids recorded here.
            billRelUpdateLog.setRelBill(relBillType);
            billRelUpdateLog.setRelBillNo(relBill.getString("billno"));
            billRelUpdateLog.setRelBillId(relBill.getLong("id"));
            billRelUpdateLog.setRelEntry(cfg.getString("relbillentry"));
            billRelUpdateLog.getCurrentEntry().setRelEntryId(relBill.getLong("entryid"));
            // Values are read from the flat query row, so the names formulas use must match the
            // aliases chosen in buildRelSelectFields.
            return assignFieldMap(MetadataServiceHelper.getDataEntityType(relBillType), relBill, assignRows);
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Builds the select list for the related-bill query. Example: relEntry billentry on a bill
     * with a different number gives id, billno and billentry.id as entryid, plus the assignment
     * fields; when relEntry equals the bill number, the header id doubles as entryid.
     */
    private String buildRelSelectFields(String entityType, String relEntry, DynamicObject cfg) {
        BillEntityType billEntityType = (BillEntityType) EntityMetadataCache.getDataEntityType(entityType);
        Set<String> fields = new HashSet<>(4);
        fields.add("id");
        fields.add("billno");
        if (entityType.equals(relEntry)) {
            fields.add("id as entryid");
        } else {
            fields.add(relEntry + ".id as entryid");
        }
        DynamicObjectCollection assignEntryRows = cfg.getDynamicObjectCollection("assignentry");
        for (DynamicObject assignEntryRow : assignEntryRows) {
            String assignType = assignEntryRow.getString("assigntype");
            String relField = assignEntryRow.getString("relbillassignfieldkey");
            String relFormula = assignEntryRow.getString("assignformulajson_tag");
            // Type 0 needs only the related field itself, type 1 the variables of its formula
            // expression, and type 2 the variables of its conditions and value formulas; any other
            // type adds nothing.
            switch (assignType) {
                case "0":
                    fields.add(relField);
                    break;
                case "1":
                    CRFormula crFormula = SerializationUtils.fromJsonString(relFormula, CRFormula.class);
                    fields.addAll(extractVariables(billEntityType, crFormula.getExpression()));
                    break;
                case "2":
                    fields.addAll(extractConditionVariables(billEntityType, relFormula));
                    break;
                default:
                    break;
            }
        }
        // Joined with commas to form the select string that queryOne takes.
        return fields.stream().distinct().collect(Collectors.joining(","));
    }

    /**
     * For items selected by condition, collects the variables of the first script built from the
     * filter condition; for items whose ifconstant is not 1, it also collects the variables of the
     * value formula.
     */
    private Collection<String> extractConditionVariables(MainEntityType mainEntityType, String formulaJson) {
        CRValByConditions crValByConditions = SerializationUtils.fromJsonString(formulaJson,
                CRValByConditions.class);
        Set<String> fields = new HashSet<>(4);
        for (CRValByCondition item : crValByConditions.getItems()) {
            if (CRValByConditionType.ByCondition == item.getSelectType()
                    && null != item.getCondition()) {
                CRCondition crCondition = item.getCondition();
                FilterBuilder filterBuilder = new FilterBuilder(mainEntityType,
                        crCondition.getFilterCondition());
                String[] srcipts = filterBuilder.buildFilterScript();
                fields.addAll(extractVariables(mainEntityType, srcipts[0]));
            }
            if (1 != item.getIfconstant()) {
                fields.addAll(extractVariables(mainEntityType, item.getFormula().getExpression()));
            }
        }
        return fields;
    }

    /**
     * Turns formula variables into select fields. A variable whose full path differs from its name
     * is aliased back to that name, so a variable resolved to, say, entry.qty becomes entry.qty as
     * qty, and the query row still answers to qty.
     */
    private List<String> extractVariables(MainEntityType entityType, String formula) {
        // A blank formula reads no fields.
        if (StringUtils.isBlank(formula)) {
            return Collections.emptyList();
        }
        String[] fields = FormulaEngine.extractVariables(formula);
        List<String> fullFields = new ArrayList<>(fields.length);
        for (String field : fields) {
            String fullField = FormShowHelper.getFullField(entityType, field);
            if (fullField.equals(field)) {
                fullFields.add(field);
            } else {
                fullFields.add(fullField + " as " + field);
            }
        }
        return fullFields;
    }

    /**
     * Builds target-field-to-value pairs from the queried related row; a later assignment row with
     * the same target field overwrites an earlier one.
     */
    private Map<String, Object> assignFieldMap(MainEntityType mainEntityType, DynamicObject flatEntity,
                                               DynamicObjectCollection assignEntries) {
        Map<String, Object> assignMap = new HashMap<>(assignEntries.size());
        for (DynamicObject assignEntry : assignEntries) {
            String assignType = assignEntry.getString("assigntype");
            String tgtField = assignEntry.getString("tarbillassignfieldkey");
            String srcField = assignEntry.getString("relbillassignfieldkey");
            String relFormulaJson = assignEntry.getString("assignformulajson_tag");
            // Type 2 returns a map for its target field, and the whole map is merged; every other
            // type yields one value stored under the target field.
            if ("2".equals(assignType)) {
                Map<String, Object> map = DynamicHelper.getPropValueByCondition(mainEntityType, flatEntity,
                        relFormulaJson, tgtField);
                assignMap.putAll(map);
            } else {
                Object value = DynamicHelper.getPropValue(flatEntity, assignType, srcField, relFormulaJson);
                assignMap.put(tgtField, value);
            }
        }
        return assignMap;
    }

    /**
     * Every exception is logged and saved as the current log's failure instead of reaching the
     * caller, and the returned list is always empty.
     */
    public List<String> assign(String entityKey, Long billId, String opKey) {
        try {
            doBiz(entityKey, billId, opKey);
        } catch (Exception e) {
            log.error("单据更新方案执行失败:", e);
            billRelUpdateLog.saveFailLog(LogHelper.errorLog(e));
        }
        return Collections.emptyList();
    }

    /**
     * Opens a KDTX global session with REQUIRES_NEW on the given database route and registers the
     * named sub-service with param as its input. Business type and info are set only when
     * businessInfo has entries.
     */
    private void execute(String scenesCode, String branchScenesCode, String cloudId, String appId, String serviceName,
                         String dbRoute, List<String> businessInfo, Param param, String bizId) throws KDException {
        //KDTX开始ECGlobalSession
        ECGlobalSession.begin(scenesCode, DBRoute.of(dbRoute), Propagation.REQUIRES_NEW);
        //KDTX注册分支场景、子服务，bizId 可以为null
        ECGlobalSession.register(cloudId, appId, serviceName, param, branchScenesCode, bizId);
        if (!CollectionUtils.isEmpty(businessInfo)) {
            ECGlobalSession.setBusinessType("BillRelUpdateOpAction");
            ECGlobalSession.setBusinessInfo(businessInfo);
        }
    }

    /**
     * The first log, created without a configuration, is replaced per configuration, so a failure
     * before the loop starts is recorded against that first log.
     */
    private void doBiz(String entityKey, Long billId, String opKey) {
        billRelUpdateLog = BillRelUpdateLog.createLog(entityKey, billId, opKey, null);
        List<DynamicObject> cfgList = loadAllCfg(entityKey, opKey);
        // With no enabled configuration for this bill type and operation, the run ends quietly
        // before the bill is loaded.
        if (ObjectUtils.isEmpty(cfgList)) {
            log.info("无匹配的单据更新方案配置");
            return;
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
        DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, mainEntityType);
        // A deleted bill is logged and skipped rather than saved as a failure.
        if (null == bill) {
            //单据已删除
            log.info("业务单据[{}]可能已被删除，无法查询。", billId);
            return;
        }
        // Shared across configurations and handed to getEntryStackFromCache when resolving each
        // configuration's entry path.
        Map<String, List<String>> cache = new HashMap<>(4);
        for (DynamicObject cfg : cfgList) {
            // Context and log are rebuilt for each configuration because getAssignMap and
            // buildLink read these fields.
            context = new BillRelUpdateContext(cfg);
            //构建当前实体的日志
            billRelUpdateLog = BillRelUpdateLog.createLog(entityKey, billId, opKey, cfg);
            billRelUpdateLog.setTarBillNo(bill.getString("billno"));
            billRelUpdateLog.setTarEntry(cfg.getString("tarbillentry"));

            String tarFilterJson = cfg.getString("tarbillfilterjson_tag");
            // A bill that fails the configuration's target filter records a failure for this
            // configuration only, and the loop moves to the next one.
            if (!FilterHelper.filterByCondition(entityKey, bill, tarFilterJson)) {
                String errorMsg = ResManager.loadKDString(
                        "当前无“单据更新方案”，请前往“供应链云>集团供应链协同>跨租户购销协同>单据更新方案”创建。",
                        "BillRelUpdateHelper_1", "scmc-iscc-form");
                billRelUpdateLog.saveFailLog(errorMsg);
                continue;
            }
            String tarEntry = cfg.getString("tarbillentry");
            List<String> entryStack = DynamicHelper.getEntryStackFromCache(entityKey, tarEntry, cache);
            Map<Long, Map<String, Object>> relationMap = null;
            String matchType = cfg.getString("matchtype");
            // For match type B, upstream links to the related bill type are loaded once per
            // configuration; if there are none, nothing can match, so this configuration fails and
            // the next one runs.
            if ("B".equals(matchType)) {
                String relBill = getEntityKey(cfg, "relbill");
                relationMap = loadEntryLinkUpNodes(bill, tarEntry, relBill);
                if (relationMap.isEmpty()) {
                    String errorMsg = ResManager.loadKDString("没有找到单据的关联关系。",
                            "BillRelUpdateHelper_3", "scmc-iscc-form");
                    billRelUpdateLog.saveFailLog(errorMsg);
                    continue;
                }
            }
            // Target rows are the deepest level of the entry path, or the bill itself when the
            // configuration targets the header.
            DynamicObjectCollection tarEntryRows = collectEntry(bill, entryStack);
            for (DynamicObject tarEntryRow : tarEntryRows) {
                // Each target row gets its own log entry before matching, so getAssignMap can
                // record the related entry id on the current entry.
                billRelUpdateLog.addEntryRow().setTarEntryId((Long) tarEntryRow.getPkValue());
                Map<String, Object> assignMap = getAssignMap(tarEntryRow, cfg, relationMap);
                // An empty map means there is nothing to assign, and the row keeps its values.
                if (ObjectUtils.isEmpty(assignMap)) {
                    continue;
                }
                // setPropValue receives a row data model bound to this entry row, together with
                // the row itself.
                RowDataModel rowDataModel = new RowDataModel(tarEntry, mainEntityType);
                rowDataModel.setRowContext(tarEntryRow);
                for (Map.Entry<String, Object> entry : assignMap.entrySet()) {
                    DynamicHelper.setPropValue(rowDataModel, tarEntryRow, entry.getKey(), entry.getValue());
                }
            }
            // Links are built after all rows are assigned, since buildEntryLink reads the per-row
            // related ids collected in the log.
            buildLink(bill, billRelUpdateLog);
            List<String> todoOpList = getOpList(cfg.getDynamicObjectCollection("operateentry"));
            // When no operations are configured, this configuration ends here, before any save.
            if (todoOpList.isEmpty()) {
                continue;
            }
            // A status A bill is saved through the save operation, so a leading save in the list
            // is dropped; for example, [save, submit, audit] leaves [submit, audit]. Any other
            // status is written with SaveServiceHelper and keeps the full list.
            if ("A".equals(bill.getString(((BillEntityType) mainEntityType).getBillStatus()))) {
                OpHelper.executeOperate(new DynamicObject[]{bill}, "save");
                if ("save".equals(todoOpList.get(0))) {
                    todoOpList.remove(0);
                }
            } else {
                SaveServiceHelper.save(new DynamicObject[]{bill});
            }
            // The flag tells the log whether any operations remain to run.
            billRelUpdateLog.saveLog(todoOpList.isEmpty());
            if (todoOpList.isEmpty()) {
                //没有需要执行的操作
                continue;
            }
            // 通过分布式事务执行后续操作
            List<String> businessInfoList = new ArrayList<>(2);
            // The bill's entity and id, joined by #, form the business info attached to the global
            // session.
            businessInfoList.add(entityKey + "#" + billId);
            // These keys form the parameter that BillRelUpdateExeOpService is registered with:
            // entity, bill id, remaining operations as JSON, and the log id.
            CommonParam commonParam = new CommonParam();
            commonParam.put("entityNumber", entityKey);
            commonParam.put("billid", bill.getPkValue());
            commonParam.put("todoOpList", SerializationUtils.toJsonString(todoOpList));
            commonParam.put("logId", billRelUpdateLog.getLogId());
            // Each configuration with pending operations opens its own global session.
            execute("iscc_billrelupdate", "executeop", "scmc", "iscc", "BillRelUpdateExeOpService",
                    mainEntityType.getDBRouteKey(), businessInfoList, commonParam, null);
        }
    }

    /**
     * 找当前单据的指定分录中指定关联源单据的上游节点
     *
     * @param bill         当前单据
     * @param entryKey     当前单据分录，与单据编码相同即为单据头
     * @param srcEntityKey 上游节点单据编码
     */
    private Map<Long, Map<String, Object>> loadEntryLinkUpNodes(DynamicObject bill, String entryKey,
                                                                String srcEntityKey) {
        String entityKey = bill.getDataEntityType().getName();
        Set<Long> billIds = Collections.singleton(bill.getLong("id"));
        Set<Long> entryIds = new HashSet<>(4);
        // When entryKey is the bill itself, the bill id is passed as the only entry id; otherwise,
        // the ids of every row in that entry are passed.
        if (!entityKey.equals(entryKey)) {
            DynamicObjectCollection rows = bill.getDynamicObjectCollection(entryKey);
            for (DynamicObject row : rows) {
                entryIds.add(row.getLong("id"));
            }
        } else {
            entryIds.addAll(billIds);
        }
        return MatcherHelper.loadEntryLinkUpNodes(entityKey, billIds, entryKey, entryIds, srcEntityKey);
    }

    /**
     * 构建单据行协调关系
     * 入参对应源单单据id、分录id
     * [{
     * tableId:234234
     * billId:123343
     * sid:23443
     * }]
     */
    private void buildLink(DynamicObject bill, BillRelUpdateLog billRelUpdateLog) {
        if (null == billRelUpdateLog.getRelBillId()) {
            // 未查找到匹配单据
            return;
        }
        //查找当前表体行是否存在上游数据，并判断是否存在指定上游,存在不用构建 ，不存在构建单据行协同关系 找到方案对应的单据
        Map<Long, List<BFRow>> linkMap = BFTrackerServiceHelper.findDirtSourceBills(billRelUpdateLog.getTarbill(),
                new Long[]{billRelUpdateLog.getTarBillId()});
        // Any direct source row from the related bill counts as an existing link, whichever row it
        // belongs to, and stops linking for this configuration.
        for (Map.Entry<Long, List<BFRow>> entry : linkMap.entrySet()) {
            List<BFRow> bfRowList = entry.getValue();
            for (BFRow bfRow : bfRowList) {
                BFRowId bfRowId = bfRow.getSId();
                if (bfRowId.getBillId().equals(billRelUpdateLog.getRelBillId())) {
                    //当前方案对应关系已存在，无需再建
                    return;
                }
            }
        }
        // A configuration whose target entry equals the bill number links at the header; otherwise
        // it links at the target entry rows.
        if (billRelUpdateLog.getTarbill().equals(billRelUpdateLog.getTarEntry())) {
            buildHeadLink(bill, billRelUpdateLog);
        } else {
            buildEntryLink(bill, billRelUpdateLog);
        }
    }

    /**
     * 构建单据行协调关系
     * 入参对应源单单据id、分录id
     * [{
     * tableId:234234
     * billId:123343
     * sid:23443
     * }]
     */

    private void buildEntryLink(DynamicObject bill, BillRelUpdateLog billRelUpdateLog) {

        // The table id of the related bill's configured entry is stored in every link row.
        Long srcTableId = ConvertMetaServiceHelper.loadTableDefine(billRelUpdateLog.getRelBill(),
                billRelUpdateLog.getRelEntry()).getTableId();
        // Maps each target entry row id to the related entry id recorded during matching.
        Map<Long, Long> tarRelEntryMap = billRelUpdateLog.buildEntryMap();
        String entryName = billRelUpdateLog.getTarEntry();
        // Link rows live in a child collection named after the entry with an _lk suffix, and their
        // fields carry that name as a prefix.
        String lkName = entryName + "_lk";
        DynamicObjectCollection entryRows = bill.getDynamicObjectCollection(entryName);
        for (DynamicObject entryRow : entryRows) {
            Long tarEntryId = entryRow.getLong("id");
            // Rows that matched no related row get no link row.
            Long srcEntryId = tarRelEntryMap.get(tarEntryId);
            if (srcEntryId == null) {
                continue;
            }
            DynamicObjectCollection linkRows = entryRow.getDynamicObjectCollection(lkName);
            // A new link row is appended, and existing link rows on the row are kept.
            DynamicObject linkRow = linkRows.addNew();
            linkRow.set(lkName + "_stableid", srcTableId);
            linkRow.set(lkName + "_sbillid", billRelUpdateLog.getRelBillId());
            linkRow.set(lkName + "_sid", srcEntryId);
        }
    }

    /**
     * 构建单据协调关系 表头
     */
    private void buildHeadLink(DynamicObject bill, BillRelUpdateLog billRelUpdateLog) {

        // The table id of the related bill's configured entry, as in buildEntryLink.
        Long srcTableId = ConvertMetaServiceHelper.loadTableDefine(billRelUpdateLog.getRelBill(),
                billRelUpdateLog.getRelEntry()).getTableId();

        String lkName = "billhead_lk";
        DynamicObjectCollection linkRows = bill.getDynamicObjectCollection(lkName);
        DynamicObject linkRow = linkRows.addNew();
        linkRow.set(lkName + "_stableid", srcTableId);
        linkRow.set(lkName + "_sbillid", billRelUpdateLog.getRelBillId());
        // For a header link, the related bill id also serves as the source row id.
        linkRow.set(lkName + "_sid", billRelUpdateLog.getRelBillId());
    }

    /***
     * 获取操作列表
     */
    private List<String> getOpList(DynamicObjectCollection opEntryRows) {
        // Operations keep the entry's row order, which matters because doBiz checks only the first
        // item for save.
        List<String> opList = new ArrayList<>(opEntryRows.size());
        for (DynamicObject opEntryRow : opEntryRows) {
            opList.add(opEntryRow.getString("operation"));
        }
        return opList;
    }

    /**
     * 获得指定分录的子分录
     *
     * @param dym       顶级单据
     * @param typeStack 顶级单据 第一个分录、第二个分录、第三个分录一级一级嵌套
     */
    private DynamicObjectCollection collectEntry(DynamicObject dym, List<String> typeStack) {
        // Always returns a new collection: a null bill gives an empty one, and an empty path gives
        // the bill alone.
        DynamicObjectCollection collection = new DynamicObjectCollection();
        if (null == dym) {
            return collection;
        }
        if (org.apache.commons.collections.CollectionUtils.isEmpty(typeStack)) {
            collection.add(dym);
            return collection;
        }
        String dymTypeName = dym.getDataEntityType().getName();
        DynamicObjectCollection todoCollection = new DynamicObjectCollection();

        todoCollection.add(dym);
        // Walks the path one level at a time, replacing the working set with all child rows of the
        // next entry. Example: path [bill, entryentity, subentryentity] turns [bill] into every
        // entryentity row, then every subentryentity row under them. If the path never names the
        // bill itself, the bill alone is returned.
        for (int index = 0; index < typeStack.size(); index++) {
            String typeName = typeStack.get(index);
            if (dymTypeName.equals(typeName) && index + 1 != typeStack.size()) {
                String subTypeName = typeStack.get(index + 1);
                dymTypeName = subTypeName;
                DynamicObjectCollection newTodoCollection = new DynamicObjectCollection();
                for (DynamicObject todoDym : todoCollection) {
                    newTodoCollection.addAll(todoDym.getDynamicObjectCollection(subTypeName));
                }
                todoCollection = newTodoCollection;
            }
        }
        return todoCollection;
    }

    /**
     * 获得单据编码
     *
     * @return 单据编码
     */
    private String getEntityKey(DynamicObject cfg, String entityField) {
        // An unset reference gives null, which getAssignMap treats as nothing to match.
        DynamicObject dynamicObject = cfg.getDynamicObject(entityField);
        if (null == dynamicObject) {
            return null;
        }
        return dynamicObject.getString("number");
    }

    /**
     * 查询匹配所有配置项
     *
     * @return 按id排序
     */
    private List<DynamicObject> loadAllCfg(String entityKey, String opKey) {
        // Only enabled configurations for this target bill type and trigger operation are loaded,
        // and they are read through the cache.
        QFilter qFilter = new QFilter("tarbill", "=", entityKey);
        qFilter.and("triggerop", "=", opKey);
        qFilter.and("enable", "=", Boolean.TRUE);
        Map<Object, DynamicObject> dynamicObjectMap = BusinessDataServiceHelper.loadFromCache("iscc_billrelupdate",
                qFilter.toArray());
        if (MapUtils.isEmpty(dynamicObjectMap)) {
            return Collections.emptyList();
        }
        // Sorting by primary key ascending fixes the order in which doBiz runs configurations;
        // each key is cast to Long.
        return dynamicObjectMap.values().stream()
                .sorted(Comparator.comparingLong(item -> (Long) item.getPkValue()))
                .collect(Collectors.toList());
    }
}
