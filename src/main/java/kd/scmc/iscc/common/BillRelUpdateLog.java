/*
 * Holds one run of the relation update for a target bill in memory, with the target-entry to
 * related-entry pairs found, and writes it as a record of the log entity "iscc_billrelupdate_log".
 * createLog sets the identity, creator and trace from the request context; the caller then fills
 * the bill numbers and adds entry rows. saveLog and saveFailLog set the status and error text,
 * then call buildLog and save the result in a transaction of its own. Status "C" marks failure,
 * "D" a finished run and "B" a run not yet finished, which is also the initial value.
 */
package kd.scmc.iscc.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.id.ID;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

// 单据关联关系更新日志对象
public class BillRelUpdateLog {

    /**
     * Stays 0 until createLog assigns a generated ID; buildLog writes it as the record id, so
     * saving the same object again targets the same id.
     */
    private Long logId = 0L;

    private String tarbill;         // 目标单据

    private Long tarBillId;

    private String tarEntry;

    private String opKey;           // 触发的操作

    private DynamicObject billRelUpdate;

    // --执行状态

    private String execStatus = "B";    // 执行结果
    private String errorMsg;            // 错误信息
    private String createTraceId;       // 创建时的traceId
    private String executeTraceId;
    private String execTraceId;
    /**
     * Set when the object is created, so buildLog records when this log object was made as the
     * execution time.
     */
    private Date exectime = new Date();
    private Date exeendctime;
    private String execcount;

    private String tarBillNo;

    private String relBill;

    private String relEntry;

    private String relBillNo;           // 关联单据的单据号

    private Long relBillId;             // 关联单据的id

    private Long creatorId;

    private Date createTime = new Date();   // 创建时间

    /**
     * Rows are kept in insertion order; buildLog writes one child row per element and
     * buildEntryMap reads them all.
     */
    private List<LogEntry> entryList = new ArrayList<LogEntry>(4);

    /**
     * One matched pair: a target entry ID and the related entry ID it was linked to. Both stay
     * null until set.
     */
    public static class LogEntry {

        private Long tarEntryId;

        private Long relEntryId;

        public Long getTarEntryId() {
            return tarEntryId;
        }

        public void setTarEntryId(Long tarEntryId) {
            this.tarEntryId = tarEntryId;
        }

        public Long getRelEntryId() {
            return relEntryId;
        }

        public void setRelEntryId(Long relEntryId) {
            this.relEntryId = relEntryId;
        }
    }

    /**
     * Fills only identity, operation, config, creator, creation time and trace; bill numbers,
     * related bill and entry rows are left for the caller to set before a save.
     */
    public static BillRelUpdateLog createLog(String entityKey, Long billId, String opKey,
        DynamicObject billRelUpdateCfg) {
        BillRelUpdateLog billRelUpdateLog = new BillRelUpdateLog();
        billRelUpdateLog.setLogId(ID.genLongId());
        billRelUpdateLog.setTarbill(entityKey);
        billRelUpdateLog.setTarBillId(billId);
        billRelUpdateLog.setOpKey(opKey);
        billRelUpdateLog.setBillRelUpdate(billRelUpdateCfg);

        billRelUpdateLog.createTime = new Date();
        billRelUpdateLog.creatorId = RequestContext.get().getCurrUserId();

        String traceId = RequestContext.get().getTraceId();
        billRelUpdateLog.setCreateTraceId(traceId);
        billRelUpdateLog.setCreateTraceId(traceId);

        return billRelUpdateLog;
    }

    public Long getLogId() {
        return logId;
    }

    public void setLogId(Long logId) {
        this.logId = logId;
    }

    public String getTarbill() {
        return tarbill;
    }

    public void setTarbill(String tarbill) {
        this.tarbill = tarbill;
    }

    public Long getTarBillId() {
        return tarBillId;
    }

    public void setTarBillId(Long tarBillId) {
        this.tarBillId = tarBillId;
    }

    public String getOpKey() {
        return opKey;
    }

    public void setOpKey(String opKey) {
        this.opKey = opKey;
    }

    public DynamicObject getBillRelUpdate() {
        return billRelUpdate;
    }

    public void setBillRelUpdate(DynamicObject billRelUpdate) {
        this.billRelUpdate = billRelUpdate;
    }

    public String getExecStatus() {
        return execStatus;
    }

    public void setExecStatus(String execStatus) {
        this.execStatus = execStatus;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getCreateTraceId() {
        return createTraceId;
    }

    public void setCreateTraceId(String createTraceId) {
        this.createTraceId = createTraceId;
    }

    public String getExecuteTraceId() {
        return executeTraceId;
    }

    public void setExecuteTraceId(String executeTraceId) {
        this.executeTraceId = executeTraceId;
    }

    public String getExecTraceId() {
        return execTraceId;
    }

    public void setExecTraceId(String execTraceId) {
        this.execTraceId = execTraceId;
    }

    public Date getExectime() {
        return exectime;
    }

    public void setExectime(Date exectime) {
        this.exectime = exectime;
    }

    public Date getExeendctime() {
        return exeendctime;
    }

    public void setExeendctime(Date exeendctime) {
        this.exeendctime = exeendctime;
    }

    public String getExeccount() {
        return execcount;
    }

    public void setExeccount(String execcount) {
        this.execcount = execcount;
    }

    public String getTarBillNo() {
        return tarBillNo;
    }

    public void setTarBillNo(String tarBillNo) {
        this.tarBillNo = tarBillNo;
    }

    public String getRelBill() {
        return relBill;
    }

    public void setRelBill(String relBill) {
        this.relBill = relBill;
    }


    public String getRelBillNo() {
        return relBillNo;
    }

    public void setRelBillNo(String relBillNo) {
        this.relBillNo = relBillNo;
    }

    public Long getRelBillId() {
        return relBillId;
    }

    public void setRelBillId(Long relBillId) {
        this.relBillId = relBillId;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public String getTarEntry() {
        return tarEntry;
    }

    public void setTarEntry(String tarEntry) {
        this.tarEntry = tarEntry;
    }

    public String getRelEntry() {
        return relEntry;
    }

    public void setRelEntry(String relEntry) {
        this.relEntry = relEntry;
    }

    /**
     * Appends an empty row and returns it so the caller can set both IDs on it directly.
     */
    public LogEntry addEntryRow() {
        LogEntry logEntry = new LogEntry();
        this.entryList.add(logEntry);
        return logEntry;
    }

    /**
     * Returns the last row added; with no rows, get(-1) throws IndexOutOfBoundsException, so call
     * addEntryRow first.
     */
    public LogEntry getCurrentEntry() {
        return this.entryList.get(this.entryList.size() - 1);
    }

    /**
     * Rows sharing a target entry ID collapse to one key with the last row winning: rows (1,10)
     * and (1,11) give {1=11}. Null IDs become null keys or values, which HashMap allows.
     */
    public Map<Long, Long> buildEntryMap() {
        Map<Long, Long> tarRelMap = new HashMap<Long, Long>(4);
        for (LogEntry logEntry : entryList) {
            tarRelMap.put(logEntry.getTarEntryId(), logEntry.getRelEntryId());
        }
        return tarRelMap;
    }

    /**
     * Marks the run as failed and stores the message, then saves the record.
     */
    public void saveFailLog(String errorMsg) {
        this.execStatus = "C";
        this.errorMsg = errorMsg;
        DynamicObject log = this.buildLog();
        // The save runs under TX.requiresNew, a transaction separate from any the caller has open.
        try (TXHandle tx = TX.requiresNew()) {
            SaveServiceHelper.save(new DynamicObject[] {log});
        }
    }

    /**
     * Creates a new, unsaved log entity object on each call. billRelUpdate must be set, since its
     * primary key is read here.
     */
    public DynamicObject buildLog() {

        DynamicObject logDym = BusinessDataServiceHelper.newDynamicObject("iscc_billrelupdate_log");
        logDym.set("id", this.getLogId());
        logDym.set("billrelupdate_id", this.billRelUpdate.getPkValue());
        logDym.set("createtraceid", this.createTraceId);
        logDym.set("exectraceid", this.execTraceId);
        // Written as 1 each time, whatever the execcount field holds.
        logDym.set("execcount", 1);
        logDym.set("exectime", this.exectime);
        // Both the end time and the creation time are taken at the moment of the build.
        logDym.set("exeendctime", new Date());
        logDym.set("createtime", new Date());
        logDym.set("creator_id", this.creatorId);
        logDym.set("tarbill", this.tarbill);
        logDym.set("tarbillid", this.tarBillId);
        logDym.set("tarbillno", this.tarBillNo);
        logDym.set("relbill", this.relBill);
        logDym.set("relbillid", this.relBillId);
        logDym.set("relbillno", this.relBillNo);
        logDym.set("execstatus", this.execStatus);
        // The short column keeps at most the first 250 characters, while errormsg_tag keeps the
        // full text: a 300-character message is stored as 250 characters here and all 300 below. A
        // null message stays null.
        logDym.set("errormsg", StringUtils.substring(this.errorMsg, 0, 250));
        logDym.set("errormsg_tag", this.errorMsg);

        // 单据体
        DynamicObjectCollection entryRows = logDym.getDynamicObjectCollection("entryentity");
        for (LogEntry logEntry : entryList) {
            DynamicObject newRow = entryRows.addNew();
            newRow.set("tarentryid", logEntry.tarEntryId);
            newRow.set("relentryid", logEntry.relEntryId);
        }
        return logDym;
    }

    /**
     * true writes status "D" and false writes "B"; either way the error text is reset to empty
     * before the save.
     */
    public void saveLog(boolean isFinished) {
        if (isFinished) {
            this.execStatus = "D";
            this.errorMsg = "";
        } else {
            this.execStatus = "B";
            this.errorMsg = "";
        }
        DynamicObject logDym = buildLog();
        try (TXHandle tx = TX.requiresNew()) {
            SaveServiceHelper.save(new DynamicObject[] {logDym});
        }
    }
}
