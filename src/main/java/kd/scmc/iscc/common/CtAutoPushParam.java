/*
 * Carries one auto-push request on top of CommonParam: the record id, the source bill's entity, id
 * and number, and the target bill entity type with its tarBotpId. It holds only getters and
 * setters; every field is null until set.
 */
package kd.scmc.iscc.common;

import kd.bos.kdtx.common.CommonParam;

public class CtAutoPushParam extends CommonParam {

    private Long id;
    private Long srcBillId;
    private String srcBillNo;
    private String srcBill;

    /**
     * Target side of the push; tarBotpId is kept as a string, not a numeric id.
     */
    private String tarBillEntityType;
    private String tarBotpId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getSrcBill() {
        return srcBill;
    }

    public void setSrcBill(String srcBill) {
        this.srcBill = srcBill;
    }

    public String getTarBillEntityType() {
        return tarBillEntityType;
    }

    public void setTarBillEntityType(String tarBillEntityType) {
        this.tarBillEntityType = tarBillEntityType;
    }

    public String getTarBotpId() {
        return tarBotpId;
    }

    public void setTarBotpId(String tarBotpId) {
        this.tarBotpId = tarBotpId;
    }
}
