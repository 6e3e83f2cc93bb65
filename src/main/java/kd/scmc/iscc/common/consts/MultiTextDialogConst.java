/*
 * Control and parameter keys for the iscc_multitext dialog: its OK and cancel buttons, and the
 * operateType, params, content, maxlength and item keys it uses.
 */
package kd.scmc.iscc.common.consts;

public class MultiTextDialogConst {

	public static final String KEY_BTNOK = "btnok";
	public static final String KEY_BTNCANCEL = "btncancel";
	public static final String OPERATETYPE = "operateType";
	public static final String PARAMS = "params";
	public static final String CONTENT = "content";
	public static final String MAXLENGTH = "maxlength";
	public static final String ITEM = "item";

	public static final String ISCC_MULTITEXT = "iscc_multitext";
}
