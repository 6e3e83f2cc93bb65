/*
 * Carries one collaboration-log row from the code that runs a service to the code that stores it.
 * Callers set the bill, operation, service, trace, status and parameter fields through setters.
 * The constructor fixes createDate and creator, which have getters but no setters and so keep the
 * values they were first given.
 */
package kd.scmc.iscc.common;

import java.util.Date;

import kd.bos.context.RequestContext;

/**
 * Values of one collaboration log (iscc_collaborarelog). The creator and create date are taken
 * when the object is made: the current user (null without a request context) and now.
 */
public class IsccLogParam {

    /**
     * Null until a caller sets it; nothing in this class assigns an id.
     */
    private Long id;
    private String billEntity;
    private String billNo;
    private String opName;
    private String service;
    private String serviceName;
    private String traceid;
    /**
     * The record tests read status A from a stored log after a successful run and B after a failed
     * one.
     */
    private String status;
    private String paramsTag;
    private String executeInfo;
    private String executeInfoTag;
    private Date createDate;
    private Long creator;

    public IsccLogParam() {
        // The time is taken when the object is built, not when the log is saved, so an object kept
        // for a while before saving carries the earlier time.
        this.createDate = new Date();
        RequestContext context = RequestContext.get();
        // The user is read once here; a later change of request context does not change creator.
        this.creator = context == null ? null : context.getCurrUserId();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBillEntity() {
        return billEntity;
    }

    public void setBillEntity(String billEntity) {
        this.billEntity = billEntity;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public String getOpName() {
        return opName;
    }

    public void setOpName(String opName) {
        this.opName = opName;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getTraceid() {
        return traceid;
    }

    public void setTraceid(String traceid) {
        this.traceid = traceid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getParamsTag() {
        return paramsTag;
    }

    public void setParamsTag(String paramsTag) {
        this.paramsTag = paramsTag;
    }

    public void setExecuteInfo(String executeInfo) {
        this.executeInfo = executeInfo;
    }

    public String getExecuteInfoTag() {
        return executeInfoTag;
    }

    public void setExecuteInfoTag(String executeInfoTag) {
        this.executeInfoTag = executeInfoTag;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public Long getCreator() {
        return creator;
    }
}
