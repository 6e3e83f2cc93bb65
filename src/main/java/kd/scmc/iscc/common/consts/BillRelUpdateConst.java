/*
 * Holds the string keys of the iscc_billrelupdate entity: header fields, the match, assign and
 * operate entries with their per-row fields, and the fixed values some of those fields take. All
 * values are plain strings, so changing one changes what every user of the constant reads or
 * writes. Keys that end in _tag, such as conditionjson_tag or relbillfilterjson_tag, are separate
 * keys next to their base key and must be used with the suffix exactly as written.
 */
package kd.scmc.iscc.common.consts;

public class BillRelUpdateConst {

    public static final String ENTITY_NUMBER = "iscc_billrelupdate";

    public static final String TAR_BILL_MATCH_FIELD = "tarbillmatchfield";

    public static final String TAR_BILL_MATCH_FIELD_KEY = "tarbillmatchfieldkey";

    public static final String CONDITION = "condition";

    public static final String COMMONFILTER = "commonfilter";

    public static final String CONDITION_FORMULA = "conditionformula_tag";

    public static final String CONDITION_JSON = "conditionjson_tag";

    public static final String NUMBER = "number";

    public static final String NAME = "name";
    // 目标单据字段
    public static final String TAR_BILL = "tarbill";
    // 目标单据字段过滤条件
    public static final String TAR_BILL_FILTER = "tarbillfilter";

    public static final String TAR_BILL_FILTER_JSON = "tarbillfilterjson_tag";

    public static final String ENABLE = "enable";

    public static final String STATUS = "status";
    // 关联单据字段
    public static final String REL_BILL = "relbill";
    // 关联单据字段filter
    public static final String REL_BILL_FILTER = "relbillfilter";

    public static final String REL_BILL_FILTER_JSON = "relbillfilterjson_tag";

    public static final String MATCH_ENTRY = "matchentry";

    /**
     * Unlike the other keys here, rowIndex is camel case; Java string comparison is case
     * sensitive, so it must be used exactly as written.
     */
    public static final String ROW_INDEX = "rowIndex";
    // 关联单据字段匹配项
    public static final String REL_BILL_MATCH_FIELD = "relbillmatchfield";
    // 关联单据字段匹配项
    public static final String REL_BILL_MATCH_FIELD_KEY = "relbillmatchfieldkey";

    public static final String ASSIGN_ENTRY = "assignentry";

    public static final String TAR_BILL_ASSIGN_FIELD = "tarbillassignfield";

    public static final String TAR_BILL_ASSIGN_FIELD_KEY = "tarbillassignfieldkey";

    public static final String ASSIGN_TYPE = "assigntype";

    public static final String REL_BILL_ASSIGN_FIELD = "relbillassignfield";

    public static final String REL_BILL_ASSIGN_FIELD_KEY = "relbillassignfieldkey";

    public static final String OPERATE_ENTRY = "operateentry";

    public static final String OPERATION = "operation";

    /**
     * The four ASSIGN_FROM values, "0" to "3", are strings rather than numbers, so compare a
     * stored assign type with equals against these constants.
     */
    public static final String ASSIGN_FROM_SRC = "0";

    public static final String ASSIGN_FROM_FORMULA = "1";

    public static final String ASSIGN_FROM_CONDITION = "2";

    public static final String ASSIGN_FROM_CONST = "3";

    public static final String SAVE = "save";

    public static final String ID = "id";

    public static final String MATCH_TYPE = "matchtype";

    /**
     * MATCH_TYPE_FIELD and MATCH_TYPE_BOTP are the two one-letter values defined here for the
     * matchtype key, "A" and "B".
     */
    public static final String MATCH_TYPE_FIELD = "A";

    public static final String MATCH_TYPE_BOTP = "B";

    public static final String REL_BILL_ASSIGN_FORMULA = "assignformula";

    public static final String REL_BILL_ASSIGN_FORMULA_JSON = "assignformulajson_tag";

    public static final String TAR_BILL_ENTRY = "tarbillentry";

    public static final String REL_BILL_ENTRY = "relbillentry";

    public static final String TRIGGEROP = "triggerop";

    /**
     * RULE_TYPE is a value, not a field key: it holds the name string BillRelUpdateService.
     */
    public static final String RULE_TYPE = "BillRelUpdateService";

    public static final String QUICKCFG = "quickcfg";

}
