/*
 * Keeps collaboration records (iscc_collaborarecord) in step with business bills and writes a log
 * row for each attempt in iscc_collaborarelog. addIsccRecords and delIsccRecords both look up the
 * enabled group tenant in ctsy_tenant. When that tenant matches the current account and tenant,
 * they save or delete records locally. Otherwise they post the change to the group through
 * CtBotpApiUtils and change the local records only after the group reports success. Both fill an
 * IsccLogParam as they go and pass it to saveLogInfo in a finally block, so a log row is written
 * on success, early return and exception alike. The ByTask methods hand the same work to partition
 * tasks, and findSrcIdByTarBillExists asks the group which source bills have links.
 */
package kd.scmc.iscc.business;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.link.CtLkQueryArgs;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.result.OpenApiResult;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.mpscmm.msbd.partitiontask.PartitionTaskBuilder;
import kd.scmc.iscc.common.ColsMap;
import kd.scmc.iscc.common.IsccLogParam;
import kd.scmc.iscc.common.consts.CtApiUrlEnum;

public class IsccServiceHelper {

    private static Log logger = LogFactory.getLog(IsccServiceHelper.class);

    /**
     * Endpoints on the group side used by the remote path; the group's tenant and account ids are
     * passed to CtBotpApiUtils.post separately.
     */
    private static String URL_SAVE = "/v2/iscc/iscc_collaborarecord/batchsave";
    private static String URL_DELETE = "/v2/iscc/iscc_collaborarecord/batchdelete";

    /**
     * 新增协同记录
     * 
     * @param formId
     * @param logId 日志id
     * @param billIds 单据id
     * @return
     */
    public static OpenApiResult addIsccRecords(String formId, Long logId, Collection<Long> billIds,
        final Map<String, String> tarColMap) {
        RequestContext context = RequestContext.get();
        // 单据属性信息
        MainEntityType entityType = MetadataServiceHelper.getDataEntityType(formId);

        // 日志信息
        IsccLogParam logParam = new IsccLogParam();
        // A non-null, non-zero log id makes saveLogInfo update that existing log row; null or 0
        // makes it create a new one.
        logParam.setId(logId);
        logParam.setTraceid(context.getTraceId());
        Map<String, Object> paramTagMap = new HashMap<>();
        paramTagMap.put("billIds", billIds);// 单据ID
        paramTagMap.put("tarColMap", tarColMap);
        // The call's arguments are stored as JSON so the log row can show what was requested.
        logParam.setParamsTag(SerializationUtils.toJsonString(paramTagMap));// 调用参数
        try {
            // 是否生成过
            boolean isRecord = QueryServiceHelper.exists("iscc_collaborarecord",
                new QFilter("billentity", "=", formId).and("billid", "in", billIds).toArray());
            // If any of the bills already has a record, the whole call is skipped and returns
            // null, and bills in the list without a record get none; the finally block still
            // writes a log with status A.
            if (isRecord) {
                logParam.setStatus("A");
                return null;
            }
            // The select list starts with id, which bulidBillParam reads as billid; id is removed
            // from the source set so it is not selected twice.
            StringBuilder sb = new StringBuilder("id ");
            // Source names are trimmed and collected in a set, so two targets mapped to the same
            // source column select it only once.
            Set<String> srcCols = tarColMap.values().stream().map(v -> v.trim()).collect(Collectors.toSet());
            srcCols.remove("id");
            for (String srcCol : srcCols) {
                // A plain name is kept only if the bill has that property, so a mapping value that
                // is a constant such as "A" never reaches the query; dotted paths into related
                // entities are added without checking.
                if (!srcCol.contains(".")) {
                    IDataEntityProperty findProperty = entityType.findProperty(srcCol);
                    if (findProperty == null)
                        continue;
                }
                sb.append(" , ").append(srcCol);
            }
            // 查询单据
            List<Map<String, Object>> billParmas;
            // try-with-resources closes the dataset once bulidBillParam has copied every row into
            // maps and recorded the joined bill numbers on logParam.
            try (DataSet datas =
                QueryServiceHelper.queryDataSet("kd.scmc.iscc.business.IsccServiceHelper.addIsccRecords", formId,
                    sb.toString(), new QFilter("id", "in", billIds).toArray(), null)) {

                // 组装数据
                billParmas = bulidBillParam(tarColMap, datas, logParam);
            }
            String accountId = RequestContext.get().getAccountId();
            String tenantId = RequestContext.get().getTenantId();

            // If no enabled tenant of type 0 exists, isClique stays true and the records are saved
            // locally.
            DynamicObject tenant = QueryServiceHelper.queryOne("ctsy_tenant", "accountid,tenantid",
                new QFilter[] {new QFilter("tenanttype", "=", "0"), new QFilter("enable", "=", true)});
            boolean isClique = true;
            if (tenant != null ) {
               String nAccountid = tenant.getString("accountid");
               if (nAccountid != null)
                nAccountid = nAccountid.trim();
               String nTenantid = tenant.getString("tenantid");
               if (nTenantid != null)
                nTenantid = nTenantid.trim();
               // The call stays local only when both trimmed ids of the group tenant equal the
               // current ones; otherwise the post is sent to the group's account and tenant
               // instead.
               if (!accountId.equals(nAccountid) || !tenantId.equals(nTenantid)) {
                    isClique = false; 
                    accountId = nAccountid; 
                    tenantId = nTenantid;
                }
            }
            if (isClique) {
                //如果当前ERP组织与集团在同一个ERP实例，则直接本地保存
                saveIsccRecords(billParmas, formId, isClique);
                logParam.setStatus("A");
                return null;
            }
            //构造请求参数
            // 业务模型, as the local save sets it, so the group's records are found by billentity
            billParmas.forEach(params -> params.putIfAbsent("billentity", formId));
            Map<String, Object> body = new HashMap<>();
            body.put("data", billParmas);
            logger.info("--------开始调用API接口 OpenApiSdkUtil.invoke：url= body = " + body);
            // 调用业务中台
            String result = CtBotpApiUtils.post(tenantId, accountId, URL_SAVE, SerializationUtils.toJsonString(body));
            // The response text is parsed into OpenApiResult, and its status flag alone decides
            // the outcome.
            OpenApiResult openApiResult = SerializationUtils.fromJsonString(result, OpenApiResult.class);
            boolean isSuc = openApiResult.isStatus();
            // On a reported failure nothing is saved locally and the group's message is logged
            // with status B; the result is returned, not thrown.
            if (!isSuc){
                logParam.setStatus("B");
                String msg = openApiResult.getMessage();
                logParam.setExecuteInfo(msg);
                logParam.setExecuteInfoTag(msg);
            } else {
                logParam.setStatus("A");
                // Only after the group accepts the batch are the same maps saved locally, with
                // isClique false so a plain save is used.
                saveIsccRecords(billParmas, formId, isClique);
            }
            return openApiResult;
        } catch (Exception e) {
            String msg = e.getMessage();
            String subErrMsg = msg;
            // A message over 495 characters is cut to 495 plus "...", so a 600-character message
            // is stored as 498 characters, while the tag keeps the full text.
            if (StringUtils.isNotBlank(subErrMsg) && subErrMsg.length() > 495) {
                subErrMsg = subErrMsg.substring(0, 495).concat("...");
            }
            logParam.setExecuteInfo(subErrMsg);
            logParam.setExecuteInfoTag(msg);
            logParam.setStatus("B");
            // The exception is rethrown after being recorded, and the finally block still writes
            // the B log.
            throw e;
        } finally {
            saveLogInfo(logParam);
        }
    }

    /**
     * 删除协同记录
     * 
     * @param formId
     * @param billNoCol 单据编号列
     * @param billIds 单据id
     * @param logId 日志id
     */
    public static void delIsccRecords(String formId, String billNoCol, List<Long> billIds, Long logId) {
        RequestContext context = RequestContext.get();
        // 日志信息
        IsccLogParam logParam = new IsccLogParam();
        // As in addIsccRecords, the log id decides whether an existing log row is updated or a new
        // one is created.
        logParam.setId(logId);
        logParam.setTraceid(context.getTraceId());
        Map<String, Object> paramTagMap = new HashMap<>();
        paramTagMap.put("billIds", billIds);// 单据ID
        paramTagMap.put("billNoCol", billNoCol);// 单据编号列
        logParam.setParamsTag(SerializationUtils.toJsonString(paramTagMap));// 调用参数
        try {
            // 编号字段存在
            if (StringUtils.isNotBlank(billNoCol)) {
                StringBuilder billNoSb = new StringBuilder();
                try (DataSet datas = QueryServiceHelper.queryDataSet(
                    "kd.scmc.iscc.business.IsccServiceHelper.addIsccRecords", formId, billNoCol,
                    new QFilter("id", "in", billIds).toArray(), null)) {
                    while (datas.hasNext()) {
                        Row row = datas.next();
                        if (billNoSb.length() > 0) {
                            billNoSb.append(",");
                        }
                        billNoSb.append(row.getString(billNoCol));
                    }
                }
                logParam.setBillNo(billNoSb.toString());
            }

            String accountId = RequestContext.get().getAccountId();
            String tenantId = RequestContext.get().getTenantId();

            
            DynamicObject tenant = QueryServiceHelper.queryOne("ctsy_tenant", "accountid,tenantid",
                new QFilter[] {new QFilter("tenanttype", "=", "0"), new QFilter("enable", "=", true)});
            // The same group tenant check as in addIsccRecords: the call is local unless the
            // group's trimmed ids differ from the current ones, in which case the request goes to
            // the group.
            boolean isClique = true;
            if (tenant != null ) {
                String nAccountid = tenant.getString("accountid");
                if (nAccountid != null)
                    nAccountid = nAccountid.trim();
                String nTenantid = tenant.getString("tenantid");
                if (nTenantid != null)
                    nTenantid = nTenantid.trim();
               if (!accountId.equals(nAccountid) || !tenantId.equals(nTenantid)) {
                   isClique = false; 
                   accountId = nAccountid; 
                   tenantId = nTenantid;
               }
            }
            
            if (isClique) { 
                //如果当前ERP组织与集团在同一个ERP实例，则直接本地删除
                String algoKey = "kd.scmc.iscc.business.IsccServiceHelper.delIsccRecords";
                // 查询协同记录id
                DataSet datas = QueryServiceHelper.queryDataSet(algoKey, "iscc_collaborarecord", "id",
                    new QFilter("billentity", "=", formId).and("billid", "in", billIds).toArray(), null);
                // Record ids are collected first because the delete operation works on primary
                // keys; the dataset is closed by hand after the loop.
                List<Long> recordIds = new ArrayList<>(16);
                while (datas.hasNext()) {
                    recordIds.add(datas.next().getLong("id"));
                }
                datas.close();
                // The delete operation runs only when records were found; bills without records
                // still end with status A.
                if (!recordIds.isEmpty()) {
                    OperationServiceHelper.executeOperate("delete", "iscc_collaborarecord", recordIds.toArray(),
                        OperateOption.create());
                }
                logParam.setStatus("A");
                return;
            }
            //构造请求参数
            Map<String, Object> body = new HashMap<>();
            // The remote request sends the form id and the whole id list in one data object, not
            // one entry per bill.
            Map<String, Object> params = new HashMap<>(2);
            // 数据模型id
            params.put("billentity", formId);
            // 业务单据ID
            params.put("billid", billIds);
            body.put("data", params);
            logger.info("--------开始调用API接口 CtBotpApiUtils.post： body = " + body);
            // 调用业务中台
            String result = CtBotpApiUtils.post(tenantId, accountId, URL_DELETE, SerializationUtils.toJsonString(body));
            OpenApiResult openApiResult = SerializationUtils.fromJsonString(result, OpenApiResult.class);
            boolean isSuc = openApiResult.isStatus();
            // When the group reports failure, the local records are kept and the message is logged
            // with status B.
            if (!isSuc) {
                logParam.setStatus("B");
                String msg = openApiResult.getMessage();
                logParam.setExecuteInfo(msg);
                logParam.setExecuteInfoTag(msg);
            } else {
                logParam.setStatus("A");
                // After the group confirms, the matching local records are removed by filter
                // through DeleteServiceHelper rather than by the delete operation used in the
                // local branch.
                DeleteServiceHelper.delete("iscc_collaborarecord",
                    new QFilter("billentity", "=", formId).and("billid", "in", billIds).toArray());
            }
        } catch (Exception e) {
            // The message is stored in full in both fields; saveLogInfo cuts executeinfo to length
            // from the tag anyway.
            String msg = e.getMessage();
            logParam.setExecuteInfo(msg);
            logParam.setExecuteInfoTag(msg);
            logParam.setStatus("B");
            throw e;
        } finally {
            saveLogInfo(logParam);
        }
    }

    /**
     * 本地保存协同记录
     * 
     * @param billParmas
     * @param formId
     */
    private static void saveIsccRecords(List<Map<String, Object>> billParmas, String formId, boolean isClique) {
        // Each parameter map becomes one new record. billentity is set first and then every map
        // entry is copied by key as a property name, so a billentity entry in the map overrides it
        // with its own value.
        List<DynamicObject> records = new ArrayList<>(billParmas.size());
        for (Map<String, Object> params : billParmas) {
            DynamicObject record = BusinessDataServiceHelper.newDynamicObject("iscc_collaborarecord");
            record.set("billentity", formId);// 业务模型
            for (Entry<String, Object> param : params.entrySet()) {
                record.set(param.getKey(), param.getValue());
            }
            records.add(record);
        }
        // Local-only saves run the save operation; after a successful group post the records are
        // written with a plain save.
        if (isClique) {
            SaveServiceHelper.saveOperate("iscc_collaborarecord", records.toArray(new DynamicObject[records.size()]),
                OperateOption.create());
        } else {
            SaveServiceHelper.save(records.toArray(new DynamicObject[records.size()]));
        }
    }

    /**
     * 数值转换
     * 
     * @param value
     * @return
     */
    private static Object getIntegerValue(Object value) {
        // Null or blank gives 0; anything else is parsed from its text, so "42" gives 42 while
        // "4.2" throws NumberFormatException.
        if (value == null || StringUtils.isBlank(value.toString())) {
            value = 0;
        } else {
            value = Integer.valueOf(value.toString());
        }
        return value;
    }

    /**
     * 数值转换
     * 
     * @param value
     * @return
     */
    private static Object getLongValue(Object value) {
        // Null or blank gives 0L; anything else is parsed from its text, so "9000000000" gives
        // 9000000000L and non-integer text throws NumberFormatException.
        if (value == null || StringUtils.isBlank(value.toString())) {
            value = 0L;
        } else {
            value = Long.valueOf(value.toString());
        }
        return value;
    }

    /***
     * 构建api参数
     * 
     * @param tarColMap
     * @param datas
     * @param logParam
     * @return
     */
    private static List<Map<String, Object>> bulidBillParam(final Map<String, String> tarColMap, final DataSet datas,
        final IsccLogParam logParam) {
        List<Map<String, Object>> paramsList = new ArrayList<>(16);

        // 单据编号
        StringBuilder billNoSb = new StringBuilder();
        // The source column mapped to the target billno; it is used only to gather bill numbers
        // for the log.
        String billNoKey = tarColMap.get("billno");
        // A null dataset gives an empty list and leaves the log's bill number unset.
        if (datas == null) {
            return paramsList;
        }
        MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType("iscc_collaborarecord");
        Set<String> bigIntPropkeys = new HashSet<>(16);
        Set<String> intPropkeys = new HashSet<>(16);
        DataEntityPropertyCollection props = mainEntityType.getProperties();
        // 收集整数类型字段
        for (IDataEntityProperty prop : props) {
            // The target property types decide the conversion; BigIntProp is tested first, so such
            // a property goes only into the long set.
            if (prop instanceof BigIntProp) {
                bigIntPropkeys.add(prop.getName());
                continue;
            }
            if (prop instanceof IntegerProp) {
                intPropkeys.add(prop.getName());
                continue;
            }

        }
        RowMeta rowMeta = datas.getRowMeta();
        String[] colNames = rowMeta.getFieldNames();
        Set<String> cols = Arrays.stream(colNames).collect(Collectors.toSet());
        // 是否单据编号字段
        boolean isNumCol = StringUtils.isNotBlank(billNoKey) && rowMeta.getField(billNoKey) != null;
        while (datas.hasNext()) {
            Row row = datas.next();
            Map<String, Object> params = new HashMap<>(16);
            for (Entry<String, String> colEntry : tarColMap.entrySet()) {
                String tarCol = colEntry.getKey();
                // Trimmed to match the trimmed names used in the select list.
                String srcCol = colEntry.getValue().trim();
                Object val = srcCol;
                // 字段存在,取值,不存在,直接设置字段名
                if (cols.contains(srcCol)) {
                    val = row.get(srcCol);
                }
                // Values for integer targets are converted when not already of the right type, so
                // a decimal 5 for a bigint target becomes 5L through its text "5", while a literal
                // "abc" there throws.
                if (bigIntPropkeys.contains(tarCol)) {
                    if (!(val instanceof Long)) {
                        val = getLongValue(val);
                    }
                } else if (intPropkeys.contains(tarCol)) {
                    if (!(val instanceof Integer)) {
                        val = getIntegerValue(val);
                    }
                }
                params.put(tarCol, val);
            }
            // billid is always taken from the id column and overrides any mapping to billid.
            params.put("billid", row.get("id"));
            paramsList.add(params);

            // 是否单据编号
            if (isNumCol) {
                if (billNoSb.length() > 0) {
                    billNoSb.append(",");
                }
                billNoSb.append(row.get(billNoKey));
            }
        }
        // 单据编号
        logParam.setBillNo(billNoSb.toString());
        return paramsList;
    }

    private static void saveLogInfo(IsccLogParam logParam) {
        // Runs in its own new transaction, so the log row is committed or rolled back apart from
        // the caller's transaction; on an error it is marked for rollback and the error is
        // rethrown.
        try (TXHandle tx = TX.requiresNew("IsccServiceHelper.saveLogInfo")) {
            try {
                // 日志信息
                Long isccLogId = logParam.getId();
                DynamicObject logObj = null;
                // 已有日志则加载，否则新建
                if (isccLogId != null && !isccLogId.equals(0L)) {
                    logObj = BusinessDataServiceHelper.loadSingle("iscc_collaborarelog",
                        "creator, createdate, billentity,opname, service, servicename, traceid, status, executeinfo, "
                            + "executeinfo_tag, params, params_tag, trycount",
                        new QFilter("id", "=", isccLogId).toArray());
                } else {
                    logObj = BusinessDataServiceHelper.newDynamicObject("iscc_collaborarelog");
                }
                final String paramsTag = logParam.getParamsTag();
                String billNo = logParam.getBillNo();
                // The stored params combine the joined bill numbers and the call's argument JSON,
                // e.g. {"billNo":"X1,X2","paramsTag":"{...}"}; params gets the version cut to 495
                // characters plus "...", and params_tag gets the full text.
                Map<String, String> paramsMap = new HashMap<>(2);
                paramsMap.put("billNo", billNo);
                paramsMap.put("paramsTag", paramsTag);
                String newParamTags = SerializationUtils.toJsonString(paramsMap);
                String subMsg = newParamTags;
                if (StringUtils.isNotBlank(subMsg) && subMsg.length() > 495) {
                    subMsg = subMsg.substring(0, 495).concat("...");
                }
                // 参数
                logObj.set("params", subMsg);
                logObj.set("params_tag", newParamTags);
                logObj.set("status", logParam.getStatus());
                logObj.set("traceid", logParam.getTraceid());
                // creator and createdate are overwritten on every save, including when an existing
                // log row is updated.
                logObj.set("creator", RequestContext.getOrCreate().getCurrUserId());
                logObj.set("createdate", new Date());
                // 执行信息
                String executeInfo = logParam.getExecuteInfoTag();
                if (StringUtils.isNotBlank(executeInfo) && executeInfo.length() > 495) {
                    executeInfo = executeInfo.substring(0, 495).concat("...");
                }
                logObj.set("executeinfo", executeInfo);
                logObj.set("executeinfo_tag", logParam.getExecuteInfoTag());
                SaveServiceHelper.save(new DynamicObject[] {logObj});
            } catch (Exception ex) {
                tx.markRollback();
                throw ex;
            }

        }
    }

    /**
     * 通过分区任务新增协同记录
     * 
     * @param formId
     * @param op
     * @param billIds 单据id
     */
    public static void addIsccRecordByTask(final String formId, final String op, final List<Long> billIds) {
        ColsMap colsMap = ColsMapHelper.findBillColMap(formId, "iscc_collaborarecord");
        // A bill with no mapping to iscc_collaborarecord fails at once with KDBizException, before
        // any task is built.
        if (colsMap == null) {
            throw new KDBizException(
                String.format(ResManager.loadKDString("未找到相应的协同映射配置：%1$s", "ReserveContext_1", "scmc-iscc-mservice"), formId));
        }
        PartitionTaskBuilder builder = new PartitionTaskBuilder();
        builder.setSchemeNumber("iscc_addrecord").setAppId("iscc");
        // The task gets the mapping, the full id list, the form and operation, plus fromIndex 1
        // and toIndex equal to the id count, so 250 ids give toIndex 250.
        Map<String, Object> params = new HashMap<>(1);
        params.put("tarColMap", colsMap.getTarColMap());
        params.put("billIds", billIds);
        params.put("formId", formId);
        params.put("op", op);
        params.put("fromIndex", 1);
        params.put("toIndex", billIds.size());
        builder.setParam(params);
        builder.build().execute();
    }

    /**
     * 通过分区任务删除协同记录
     * 
     * @param formId
     * @param op
     * @param billIds 单据id
     */
    public static void delIsccRecordByTask(final String formId, final String op, final List<Long> billIds) {
        ColsMap colsMap = ColsMapHelper.findBillColMap(formId, "iscc_collaborarecord");
        PartitionTaskBuilder builder = new PartitionTaskBuilder();
        builder.setSchemeNumber("iscc_delrecord");
        Map<String, Object> params = new HashMap<>(1);
        // The mapping is optional here: without one, no billNo column is passed, and only ids,
        // form, operation and the range 1 to the id count are sent.
        if (colsMap != null) {
            params.put("billNo", colsMap.getSrcCol("billno"));
        }
        params.put("billIds", billIds);
        params.put("formId", formId);
        params.put("op", op);
        params.put("fromIndex", 1);
        params.put("toIndex", billIds.size());
        builder.setParam(params);
        builder.build().execute();
    }
    
    public static Set<Long> findSrcIdByTarBillExists(Set<Long> srcBillIds, String srcFormId) {
        // The link query names the current tenant and account as the source side, and is sent to
        // the group tenant.
        CtLkQueryArgs ctLkQueryArgs = CtLkQueryArgs.create();
        ctLkQueryArgs.addSTenantCode(RequestContext.get().getTenantId());
        ctLkQueryArgs.addSAccountId(RequestContext.get().getAccountId());
        ctLkQueryArgs.addSEntityKey(srcFormId);
        ctLkQueryArgs.addSBillIds(srcBillIds.stream().collect(Collectors.toList()));
        String result = CtBotpApiUtils.post(CtBotpTenantUtils.getGroupTenantInfo().getTenantId(), CtBotpTenantUtils.getGroupTenantInfo().getAccountId(), CtApiUrlEnum.GETBILLLK,
            SerializationUtils.toJsonString(ctLkQueryArgs));
        // The response is read as a plain map, and its data part is turned back into JSON to
        // convert it into CtBillLk objects.
        Map<String, Object> openApiResult = SerializationUtils.fromJsonString(result, Map.class);
        List<CtBillLk> ctBillLks = SerializationUtils.fromJsonStringToList(
            SerializationUtils.toJsonString(openApiResult.get("data")), CtBillLk.class);
        // No link data gives an empty set; otherwise the source bill ids of the links are
        // returned, with duplicates collapsed.
        if (ctBillLks == null)
            return new HashSet<>(0);
        return ctBillLks.stream().map(v -> v.getSBillId()).collect(Collectors.toSet());
    }
}
