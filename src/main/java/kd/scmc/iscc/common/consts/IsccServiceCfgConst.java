/*
 * Keys of the iscc_servicecfg entity. They cover the bill object and its filter, group, operation,
 * description and enable flag, and the filter value with its _tag form. They also cover the entry
 * entity with its operation key and the bos_opbizruleset entity key.
 */
package kd.scmc.iscc.common.consts;

public class IsccServiceCfgConst {
	public static final String ENTRY = "iscc_servicecfg";
	public static final String BILLOBJECT = "billobject";
	public static final String BILL_FILTER = "bill_filter";
	public static final String GROUP = "group";
	public static final String BILLOPERATION = "billoperation";
	public static final String DESCRIPTION = "description";
	public static final String ENABLE = "enable";
	public static final String FILTER_VALUE = "filter_value";
	public static final String FILTER_VALUE_TAG = "filter_value_tag";
	public static final String ENTRY_ENTITY = "entryentity";
	public static final String OPERATION = "operation";
	public static final String BOS_OPBIZRULESET = "bos_opbizruleset";
}
