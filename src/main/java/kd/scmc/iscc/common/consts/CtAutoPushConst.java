/*
 * Keys of the iscc_ctautopush_rule entity. They cover a rule's id, number and name, its source
 * bill and operation, and its filter condition in formula and JSON forms, each with a _tag key.
 * They also cover the enable flag, the target tenant, conversion rule and bill type, the rule
 * entry, tenant id and status.
 */
package kd.scmc.iscc.common.consts;

public class CtAutoPushConst {

    public static final String ENTITY_NUMBER = "iscc_ctautopush_rule";
    /**
     * 内码
     */
    public static final String ID = "id";
    /**
     * 单据号码
     */
    public static final String BILL_NO = "billno";

    /**
     * 规则编号
     */
    public static final String NUMBER = "number";
    
    /**
     * 规则名称
     */
    public static final String NAME = "name";
    
    /**
     * 源单
     */
    public static final String SOURCE_BILL = "sourcebill";
    
    /**
     * 操作
     */
    public static final String OPERATION = "operation";

    /**
     * 条件
     */
    public static final String COMMON_FILTER = "commonfilter";

    /**
     * 条件公式
     */
    public static final String FILTER_FORMULA = "filterformula";

    /**
     * 条件公式-json
     */
    public static final String FILTER_FORMULA_TAG = "filterformula_tag";

    /**
     * 条件公式json串
     */
    public static final String FILTER_JSON = "filterjson";

    /**
     * 条件公式json串
     */
    public static final String FILTER_JSON_TAG = "filterjson_tag";
    
    /**
     * 是否启用
     */
    public static final String ENABLE = "enable";

    /**
     * ON and OFF are the enable flag's values as the strings "1" and "0"; compare a read value
     * with equals against these, not as a boolean.
     */
    public static final String ON = "1";

    public static final String OFF = "0";
    
    /**
     * 目标租户
     */
    public static final String TAR_TENANT = "tartenant";
    
    /**
     * botp规则
     */
    public static final String BOTP_RULE = "botprule";
    
    /**
     * 目标单据类型
     */
    public static final String TAR_BILL_TYPE = "tarbilltype";
    
    /**
     * 单据分录
     */
    public static final String ENTITY_ENTRY = "entityentry";

    /**
     * 规则租户
     */
    public static final String TENANT_ID = "tenantid";

    /**
     * 源单操作名称
     */
    public static final String OPERATION_NAME = "operationname";

    /**
     * 状态
     */
    public static final String STATUS = "status";
}
