/*
 * Plain mutable bean for one auto-push execution record: lot number and sequence, execution and
 * creation times, creator, source bill, rule, status, trace IDs and the target tenant, entity type
 * and tarBotpId. It has no logic or validation, and each setter stores its value as given.
 */
package kd.scmc.iscc.common;

import java.util.Date;

public class CtAutoPushRecordEntity {

    private Long id;
    private String execLotNum;
    /**
     * A primitive int, so it starts at 0 and cannot be null, unlike the other fields, which start
     * as null.
     */
    private int execSeq;
    private Date execTime;
    private Date createTime;
    private Long creator;
    private String srcBill;
    /**
     * The rule is held only by its numeric id.
     */
    private Long autoPushRule;
    private Long srcBillId;
    private String srcBillNo;
    /**
     * Free-form string; nothing here limits which status values are allowed.
     */
    private String execStatus;
    /**
     * The trace at creation and the trace at execution are kept apart, so one record can link two
     * separate requests.
     */
    private String createTraceId;
    private String execTraceId;
    /**
     * The target tenant is held as a Long id here, while CtTarBotpInfo carries the tenant as a
     * number string.
     */
    private Long tarTenant;
    private String tarBillEntityType;
    private String tarBotpId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getExecLotNum() {
        return execLotNum;
    }

    public void setExecLotNum(String execLotNum) {
        this.execLotNum = execLotNum;
    }

    public int getExecSeq() {
        return execSeq;
    }

    public void setExecSeq(int execSeq) {
        this.execSeq = execSeq;
    }

    public Date getExecTime() {
        return execTime;
    }

    public void setExecTime(Date execTime) {
        this.execTime = execTime;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public String getSrcBill() {
        return srcBill;
    }

    public void setSrcBill(String srcBill) {
        this.srcBill = srcBill;
    }

    public Long getAutoPushRule() {
        return autoPushRule;
    }

    public void setAutoPushRule(Long autoPushRule) {
        this.autoPushRule = autoPushRule;
    }

    public Long getSrcBillId() {
        return srcBillId;
    }

    public void setSrcBillId(Long srcBillId) {
        this.srcBillId = srcBillId;
    }

    public String getSrcBillNo() {
        return srcBillNo;
    }

    public void setSrcBillNo(String srcBillNo) {
        this.srcBillNo = srcBillNo;
    }

    public String getExecStatus() {
        return execStatus;
    }

    public void setExecStatus(String execStatus) {
        this.execStatus = execStatus;
    }

    public String getCreateTraceId() {
        return createTraceId;
    }

    public void setCreateTraceId(String createTraceId) {
        this.createTraceId = createTraceId;
    }

    public String getExecTraceId() {
        return execTraceId;
    }

    public void setExecTraceId(String execTraceId) {
        this.execTraceId = execTraceId;
    }

    public String getTarBotpId() {
        return tarBotpId;
    }

    public void setTarBotpId(String tarBotpId) {
        this.tarBotpId = tarBotpId;
    }

    public Long getTarTenant() {
        return tarTenant;
    }

    public void setTarTenant(Long tarTenant) {
        this.tarTenant = tarTenant;
    }

    public String getTarBillEntityType() {
        return tarBillEntityType;
    }

    public void setTarBillEntityType(String tarBillEntityType) {
        this.tarBillEntityType = tarBillEntityType;
    }

}
