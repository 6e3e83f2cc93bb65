/*
 * Names the iscc_billrelupdate_log entity, the status codes of one execution and the keys of each
 * logged field. The logged fields run from trace ids, start and end times and run count to the
 * target and related bill numbers, bill ids and entry ids, the creator and the error text. The
 * status codes are one-letter strings, B, C and D, so a status read from the log is matched
 * against them with equals.
 */
package kd.scmc.iscc.common.consts;

public class BillRelUpdateLogConst {

    /**
     * Of the three codes below, C and D each end a run, one as failure and one as success, while B
     * marks a run still executing.
     */
    public static final String ENTITY_NUMBER = "iscc_billrelupdate_log";

    /**
     * 执行中
     */
    public static final String STATUS_EXECUTING = "B";
    /**
     * 执行失败
     */
    public static final String STATUS_FAIL = "C";
    /**
     * 执行成功
     */
    public static final String STATUS_SUCCESS = "D";
    /**
     * 执行交易ID
     */
    public static final String EXECTRACEID = "exectraceid";
    /**
     * 执行状态
     */
    public static final String EXECSTATUS = "execstatus";
    /**
     * 执行时间-start
     */
    public static final String EXECTIME = "exectime";
    /**
     * 执行时间-end
     */
    public static final String EXEENDCTIME = "exeendctime";
    /**
     * 执行次数
     */
    public static final String EXECCOUNT = "execcount";
    /**
     * 规则ID
     */
    public static final String BILLRELUPDATE = "billrelupdate_id";
    /**
     * 目标单据
     */
    public static final String TARBILL = "tarbill";
    /**
     * 目标单据单号
     */
    public static final String TARBILLNO = "tarbillno";
    /**
     * 目标单据ID
     */
    public static final String TARBILLID = "tarbillid";
    /**
     * 目标单据分录ID
     */
    public static final String TARENTRYID = "tarentryid";
    /**
     * 关联单据
     */
    public static final String RELBILL = "relbill";
    /**
     * 关联单据单号
     */
    public static final String RELBILLNO = "relbillno";
    /**
     * 关联单据ID
     */
    public static final String RELBILLID = "relbillid";
    /**
     * 关联单据分录ID
     */
    public static final String RELENTRYID = "relentryid";
    /**
     * 创建交易ID
     */
    public static final String CREATETRACEID = "createtraceid";
    /**
     * 执行人
     */
    public static final String CREATOR = "creator_id";
    /**
     * 创建时间
     */
    public static final String CREATETIME = "createtime";
    /**
     * 错误信息
     */
    public static final String ERRORMSG = "errormsg";
    /**
     * 错误信息
     */
    public static final String ERRORMSG_TAG = "errormsg_tag";
    /**
     * 执行信息分录标识
     */
    public static final String ENTRYENTITY = "entryentity";

}
