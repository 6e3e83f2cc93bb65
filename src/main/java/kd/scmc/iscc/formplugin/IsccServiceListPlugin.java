/*
 * Replaces the list's data provider so that, on each page it loads, the comma-separated operation
 * keys in the billoperation column are shown as localized labels. The static map is filled once
 * when the class loads. The inner provider first lets the base provider fetch the page. It then
 * splits each row's value, drops empty pieces and rebuilds the string through getTransKey. Keys
 * that have no entry in the map are kept as they are.
 */
package kd.scmc.iscc.formplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.util.StringUtils;

public class IsccServiceListPlugin extends AbstractListPlugin {

	/**
	 * Maps operation key to display label and is shared by every provider instance. Within this
	 * class, entries are only added in the static block below.
	 */
	protected static Map<String, String> map = new HashMap<>(32);
	static {
		// Each label is looked up by its resource id in the scmc-iscc-form project, with the
		// literal as the fallback text.
		map.put("submit", ResManager.loadKDString("提交", "IsccServiceListPlugin_0", "scmc-iscc-form"));
		map.put("chargeAgainst", ResManager.loadKDString("冲销", "IsccServiceListPlugin_1", "scmc-iscc-form"));
		map.put("close", ResManager.loadKDString("关闭", "IsccServiceListPlugin_2", "scmc-iscc-form"));
		map.put("assign", ResManager.loadKDString("分配", "IsccServiceListPlugin_3", "scmc-iscc-form"));
		map.put("unassign", ResManager.loadKDString("取消分配", "IsccServiceListPlugin_4", "scmc-iscc-form"));
		map.put("save", ResManager.loadKDString("保存", "IsccServiceListPlugin_5", "scmc-iscc-form"));
		map.put("unsubmit", ResManager.loadKDString("撤销", "IsccServiceListPlugin_6", "scmc-iscc-form"));
		map.put("audit", ResManager.loadKDString("审核", "IsccServiceListPlugin_7", "scmc-iscc-form"));
		map.put("unaudit", ResManager.loadKDString("反审核", "IsccServiceListPlugin_8", "scmc-iscc-form"));
		map.put("disable", ResManager.loadKDString("禁用", "IsccServiceListPlugin_9", "scmc-iscc-form"));
		map.put("enable", ResManager.loadKDString("启用", "IsccServiceListPlugin_10", "scmc-iscc-form"));
		map.put("statusconvert", ResManager.loadKDString("状态转换", "IsccServiceListPlugin_11", "scmc-iscc-form"));
		map.put("rowstatusconvert", ResManager.loadKDString("行状态转换", "IsccServiceListPlugin_12", "scmc-iscc-form"));
		map.put("invalid", ResManager.loadKDString("作废", "IsccServiceListPlugin_13", "scmc-iscc-form"));
		map.put("valid", ResManager.loadKDString("生效", "IsccServiceListPlugin_14", "scmc-iscc-form"));
		map.put("delete", ResManager.loadKDString("删除", "IsccServiceListPlugin_15", "scmc-iscc-form"));
		map.put("closeinit", ResManager.loadKDString("结束初始化", "IsccServiceListPlugin_16", "scmc-iscc-form"));
		map.put("anticloseinit", ResManager.loadKDString("反初始化", "IsccServiceListPlugin_17", "scmc-iscc-form"));
		map.put("closeperiod", ResManager.loadKDString("月结", "IsccServiceListPlugin_18", "scmc-iscc-form"));
		map.put("anticloseperiod", ResManager.loadKDString("反月结", "IsccServiceListPlugin_19", "scmc-iscc-form"));
		map.put("closed", ResManager.loadKDString("关闭状态", "IsccServiceListPlugin_20", "scmc-iscc-form"));
		map.put("unclosed", ResManager.loadKDString("反关闭", "IsccServiceListPlugin_21", "scmc-iscc-form"));
		map.put("bizclose", ResManager.loadKDString("业务关闭", "IsccServiceListPlugin_22", "scmc-iscc-form"));
		map.put("bizunclose", ResManager.loadKDString("业务反关闭", "IsccServiceListPlugin_23", "scmc-iscc-form"));
		// cancel uses the same label text as invalid, so rows with either key display alike.
		map.put("cancel", ResManager.loadKDString("作废", "IsccServiceListPlugin_24", "scmc-iscc-form"));
		map.put("uncancel", ResManager.loadKDString("反作废", "IsccServiceListPlugin_25", "scmc-iscc-form"));
		map.put("rowterminate", ResManager.loadKDString("终止", "IsccServiceListPlugin_26", "scmc-iscc-form"));
		map.put("rowunterminate", ResManager.loadKDString("反终止", "IsccServiceListPlugin_27", "scmc-iscc-form"));
		map.put("bizchange", ResManager.loadKDString("新变更", "IsccServiceListPlugin_28", "scmc-iscc-form"));
		map.put("reserveremove", ResManager.loadKDString("预留解除", "IsccServiceListPlugin_29", "scmc-iscc-form"));
	}

	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		// From here on, every page the list loads passes through SetColumnValue.getData instead of
		// the default provider.
		args.setListDataProvider(new SetColumnValue());
	}

	static class SetColumnValue extends ListDataProvider {

		@Override
		public DynamicObjectCollection getData(int startRowIndex, int pageSize) {

			// The base provider does the query and paging; this class only rewrites the rows it
			// returns.
			DynamicObjectCollection rows = super.getData(startRowIndex, pageSize);

			if (rows.isEmpty()) {
				return rows;
			}
			// Only the first row's entity type is checked, and the answer is applied to the whole
			// page. A list without a billoperation property gets its page back unchanged.
			if (!rows.get(0).getDataEntityType().getProperties().containsKey("billoperation")) {
				return rows;
			}
			for (DynamicObject row : rows) {
				String value = row.getString("billoperation");
				// For example, "submit,,audit" splits into "submit", "" and "audit", and the empty
				// piece is dropped below, leaving two keys.
				String[] billOp = value.split(",");
				List<String> opValList = new ArrayList<>(billOp.length);
				for (String opVal : billOp) {
					if (StringUtils.isNotEmpty(opVal)) {
						opValList.add(opVal);
					}
				}

				// Continuing the example, the cell becomes the submit label, a comma, the audit
				// label and a trailing comma.
				row.set("billoperation", getTransKey(opValList));

			}

			return rows;
		}

		private String getTransKey(List<String> value) {

			StringBuilder opString = new StringBuilder();
			for (String opVal : value) {
				// An unmapped key such as "myop" is appended as "myop,", so unknown operations
				// still appear.
				if (map.get(opVal) == null) {
					opString.append(opVal).append(",");
					continue;
				}
				opString.append(map.get(opVal)).append(",");
			}
			// Every piece, including the last, is followed by a comma; an empty list yields "".
			return opString.toString();
		}

		private static final String BILL_OP_KEY = "billoperation";
	}
}
