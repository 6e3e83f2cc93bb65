/*
 * Drives the edit form for a bill relation update setup. The user picks a target bill and a
 * related bill, each with an entry, then fills a match grid (matchentry) that pairs fields of the
 * two bills, and an assign grid (assignentry) that says how each target field gets its value: from
 * a field, a formula, a conditional formula or a fixed value. Clicks open picker forms through
 * FormShowHelper, each tagged with an action id. closedCallBack routes the returned data by that
 * id back into the model, using the row index kept in the page cache. propertyChanged clears
 * dependent filters and grid rows when a bill or entry changes, and a chosen conversion rule can
 * fill the whole setup at once.
 */
package kd.scmc.iscc.formplugin;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.GetFilterFieldsParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.ItemClassTypeProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.TimeProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.treebuilder.EntityFieldTreeBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.iscc.business.FormShowHelper;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

/**
 * 单据关联更新编辑页
 */
public class BillRelUpdateEditPlugin extends AbstractBillPlugIn {

	private final static Log log = LogFactory.getLog(BillRelUpdateEditPlugin.class);

	/**
	 * Display limit for assignformula texts. Longer texts are cut by substring to 97 characters
	 * plus "...", so the shown text is exactly 100 characters long.
	 */
	private final static int FORMULA_LENGTH = 100;

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners(
				new String[]{"tarbillentry", "relbillentry", "relbillfilter", "tarbillmatchfield", "relbillmatchfield",
						"tarbillassignfield", "relbillassignfield", "assignformula", "quickcfg"});
	}

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		String tartEntityKey = getEntityKey("tarbill");
		FormShowHelper.setOperationItems(this.getView(), tartEntityKey, "operation");
		FormShowHelper.setEntryItems(this.getView(), tartEntityKey, "tarbillentry", false);
		String relEntityKey = getEntityKey("relbill");
		FormShowHelper.setEntryItems(this.getView(), relEntityKey, "relbillentry", false);
		updateCommonFilter();
		FilterGrid fgp = (FilterGrid) this.getControl("commonfilter");
		String jsonStr = this.getModel().getDataEntity().getString("tarbillfilterjson_tag");
		FilterCondition filterCondition;
		if (StringUtils.isBlank(jsonStr)) {
			filterCondition = new FilterCondition();
		} else {
			filterCondition = SerializationUtils.fromJsonString(jsonStr, FilterCondition.class);
		}
		fgp.SetValue(filterCondition);
		// The stored match type decides whether matchap can be edited on load.
		enableMatchEntry();
	}

	/**
	 * Only match type "B" disables matchap; any other value, including null, enables it.
	 */
	private void enableMatchEntry() {
		String matchType = (String) this.getModel().getValue("matchtype");
		if ("B".equals(matchType)) {
			this.getView().setEnable(false, new String[]{"matchap"});
		} else {
			this.getView().setEnable(true, new String[]{"matchap"});
		}
	}

	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String propertyName = evt.getItemKey();
		switch (propertyName) {
			case "quickcfg":
				clickQuickCfg();
				break;
			default:
				break;
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		IDataModel model = this.getModel();
		Control control = (Control) evt.getSource();
		String propertyName = control.getKey();
		switch (propertyName) {
			case "relbillfilter":
				clickRelBillCondition();
				break;
			case "tarbillmatchfield":
				clickTarBillMatchField();
				break;
			case "relbillmatchfield":
				clickRelBillMatchField();
				break;
			case "tarbillassignfield":
				clickTarBillAssignField();
				break;
			case "relbillassignfield":
				clickRelBillAssignField();
				break;
			case "assignformula":
				clickTarBillAssignFormula(model);
				break;
			case "commonfilter":
				clickTarBillCondition();
				break;
			default:
				break;
		}
	}

	private void clickQuickCfg() {
		// The conversion rule picked from this list comes back through closedCallBack with action
		// id "quickcfg" and is applied by quickInitCfg.
		FormShowHelper.showF7List(this, "quickcfg", "botp_crlist");
	}

	/**
	 * Both branches reset the grid to an empty condition, so any caller that needs a stored
	 * condition must set it afterwards. With a target bill, the columns come from the main
	 * entity's fields only, without flex fields. For example, beforeBindData restores the saved
	 * filter only after calling this.
	 */
	private void updateCommonFilter() {
		// 动态更新目标字段对应的单据的业务对象编码
		String entityKey = getEntityKey("tarbill");
		FilterGrid fgp = this.getView().getControl("commonfilter");
		if (null == entityKey) {
			fgp.SetValue(new FilterCondition());
			fgp.setFilterColumns(new ArrayList<>());
			fgp.setEntityNumber(null);
		} else {
			MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityKey);
			GetFilterFieldsParameter getFilterFieldsParameter = new GetFilterFieldsParameter(entityType);
			getFilterFieldsParameter.setNeedFlexField(false);
			getFilterFieldsParameter.setOnlyMainEntityField(true);
			List<Map<String, Object>> filterColumns = EntityTypeUtil.createFilterColumns(getFilterFieldsParameter);
			fgp.SetValue(new FilterCondition());
			fgp.setEntityNumber(entityType.getName());
			fgp.setFilterColumns(filterColumns);
		}
		this.getView().updateView("commonfilter");
	}

	/**
	 * Returns the number of the basedata chosen in the given field, or null when nothing is
	 * chosen. The click handlers test for this null to show their "please enter" tips.
	 */
	private String getEntityKey(String entityField) {
		DynamicObject dynamicObject = (DynamicObject) this.getModel().getValue(entityField);
		if (null == dynamicObject) {
			return null;
		}
		return dynamicObject.getString("number");
	}

	/**
	 * Opens the editor that matches the row's assign type. The row index is stored in the page
	 * cache so that closedCallBack writes the result to the same row. A missing related bill
	 * returns without a message, unlike a missing target bill.
	 */
	private void clickTarBillAssignFormula(IDataModel model) {
		int rowIndex = this.getModel().getEntryCurrentRowIndex("assignentry");
		String tarBill = getEntityKey("tarbill");
		String relBill = getEntityKey("relbill");
		if (null == tarBill) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请先输入“目标单”。", "BillRelUpdateEditPlugin_1", "scmc-iscc-form"));
			return;
		}
		if (null == relBill) {
			return;
		}
		// 获取目标字段
		String targetField = (String) model.getValue("tarbillassignfieldkey", rowIndex);
		// 保存当前编辑的行
		this.getPageCache().put("rowIndex", String.valueOf(rowIndex));
		MainEntityType tarEntityType = MetadataServiceHelper.getDataEntityType(tarBill);
		IDataEntityProperty targetProp = RowDataModel.findProperty(tarEntityType, targetField);
		// 获取json字符串
		String conditionJson = (String) model.getValue("assignformulajson_tag", rowIndex);
		MainEntityType relEntityType = MetadataServiceHelper.getDataEntityType(relBill);
		// The related bill's property tree includes primary key fields and uses entry keys as
		// prefixes. It is passed as JSON to the formula and condition editors.
		PropTreeBuildOption option = new PropTreeBuildOption();
		option.setIncludePKField(true);
		option.setIncludeEntryEntityAsKeyPrefix(true);
		TreeNode treeNode = FormTreeBuilder.buildDynamicPropertyTree(relEntityType, option);
		String nodeJson = SerializationUtils.toJsonString(treeNode);
		String method = (String) model.getValue("assigntype", rowIndex);
		// 取值公式：公式
		if ("1".equals(method)) {
			FormShowHelper.showFormulaForm(this, relBill, conditionJson, nodeJson, "1");
		}
		// 条件公式：视图
		else if ("2".equals(method)) {
			FormShowHelper.showConditionFormulaForm(this, relBill, conditionJson, nodeJson, "2", targetProp);
		}
		// 固定值
		else if ("3".equals(method)) {
			if (targetProp instanceof BasedataProp) {
				FormShowHelper.showF7List(this, "3", ((BasedataProp) targetProp).getBaseEntityId());
			} else if (targetProp instanceof ItemClassTypeProp) {
				FormShowHelper.showComboForm(this, (ComboProp) targetProp, "3");
			} else if (targetProp instanceof ComboProp) {
				FormShowHelper.showComboForm(this, (ComboProp) targetProp, "3");
			}
		}
	}

	/**
	 * Builds a field tree option limited to quantity fields (QtyProp) of the chosen target entry
	 * and its parent entity, without basedata reference properties.
	 */
	private void clickTarBillMainField() {
		String entityKey = getEntityKey("tarbill");
		if (null == entityKey) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请先输入“目标单”。", "BillRelUpdateEditPlugin_1", "scmc-iscc-form"));
			return;
		}
		EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
		option.setIncludeBDRefProp(false);
		option.addMatchedClassTypes(QtyProp.class);
		// 添加当前字段属性
		String entryKey = (String) this.getModel().getValue("tarbillentry");
		addSelectedEntity(option, entityKey, entryKey);
	}

	/**
	 * Builds the same quantity-field option as clickTarBillMainField, but for the chosen related
	 * entry.
	 */
	private void clickRelBillMainField() {
		String entityKey = getEntityKey("relbill");
		if (null == entityKey) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请先输入“关联单”。", "BillRelUpdateEditPlugin_2", "scmc-iscc-form"));
			return;
		}
		EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
		option.setIncludeBDRefProp(false);
		option.addMatchedClassTypes(QtyProp.class);
		// 添加当前字段属性
		String entryKey = (String) this.getModel().getValue("relbillentry");
		addSelectedEntity(option, entityKey, entryKey);
	}

	/**
	 * Limits a field tree to the given entry and its parent entity, leaving out child entities.
	 */
	private static void addSelectedEntity(EntityFieldTreeBuildOption option,
			String entityKey,
			String entryKey) {
		option.setCurrentEntity(entryKey);
		option.setIncludeParentEntity(true);
		option.setIncludeChildEntity(false);
	}

	/**
	 * The condition form gets the stored JSON to edit. Its result comes back with action id
	 * "relbillfilter" and is written to relbillfilter and relbillfilterjson_tag.
	 */
	private void clickRelBillCondition() {
		String relBill = getEntityKey("relbill");
		if (null == relBill) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请先输入“关联单”。", "BillRelUpdateEditPlugin_2", "scmc-iscc-form"));
			return;
		}
		String filterJson = (String) getModel().getValue("relbillfilterjson_tag");
		FormShowHelper.showConditionForm(this, relBill, filterJson, "relbillfilter");
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propertyName = e.getProperty().getName();
		ChangeData[] changeSet = e.getChangeSet();
		int rowIndex = changeSet[0].getRowIndex();
		Object newValue = changeSet[0].getNewValue();
		Object oldValue = changeSet[0].getOldValue();
		switch (propertyName) {
			case "tarbill": // 目标单
				// The old value is passed so that replacing an existing bill can be confirmed and
				// undone.
				tarBillChange(oldValue);
				break;
			case "tarbillentry": // 目标单分录
				tarEntryChange();
				break;
			case "relbill": // 关联单
				relBillChange();
				break;
			case "relbillentry": // 关联单分录
				relEntryChange();
				break;
			case "tarbillfilter":
				filterChange(newValue, "tarbillfilter", "tarbillfilterjson_tag");
				break;
			case "relbillfilter": // 关联单条件
				filterChange(newValue, "relbillfilter", "relbillfilterjson_tag");
				break;
			case "matchtype": // 匹配类型
				matchTypeChange();
				break;
			case "tarbillmatchfield": // 匹配目标字段
				tarBillMatchFieldChange(newValue, "tarbillmatchfieldkey", rowIndex);
				break;
			case "relbillmatchfield":
				resetField(newValue, "relbillmatchfieldkey", rowIndex);
				break;
			case "tarbillassignfield":
				tarBillAssignFieldChange(newValue, "tarbillassignfieldkey", rowIndex);
				break;
			case "tarbillassignfieldkey":
				tarAssignFieldKeyChange(newValue, rowIndex);
				break;
			case "relbillassignfield":
				resetField(newValue, "relbillassignfieldkey", rowIndex);
				break;
			case "assigntype": // 赋值方式
				assignMethodChange(rowIndex);
				break;
			case "assignformula": // 赋值公式
				assignFormulaChange(newValue, rowIndex);
				break;
			case "commonfilter": // 目标单过滤条件
				entryConditionChange(newValue, "tarbillfilter", "tarbillfilterjson_tag", rowIndex);
				break;
			default:
				break;
		}
	}

	/**
	 * When the shown field is cleared, its hidden key is cleared too. The related field and the
	 * formula are cleared in every case, because they were chosen for the previous target field.
	 * Clearing assignformula also runs assignFormulaChange, which clears its JSON.
	 */
	private void tarBillAssignFieldChange(Object newValue, String filedKey, int rowIndex) {
		if (StringUtils.isBlank(newValue)) {
			this.getModel().setValue(filedKey, null, rowIndex);
		}
		this.getModel().setValue("relbillassignfield", null, rowIndex);
		this.getModel().setValue("assignformula", null, rowIndex);
	}

	/**
	 * Unlike the assign field handler, this tests for null rather than blank. The related match
	 * field is reset because it was picked to match the old target field.
	 */
	private void tarBillMatchFieldChange(Object newValue, String filedKey, int rowIndex) {
		if (null == newValue) {
			this.getModel().setValue(filedKey, null, rowIndex);
		}
		this.getModel().setValue("relbillmatchfield", null, rowIndex);
		this.getModel().setValue("relbillmatchfieldkey", null, rowIndex);
	}

	/**
	 * Each grid is emptied and then given one new blank row, so the user starts from an empty row
	 * instead of an empty grid.
	 */
	private void relEntryChange() {
		// 清空关联单条件
		this.getModel().setValue("relbillfilter", null);
		this.getModel().setValue("relbillfilterjson_tag", null);
		// 清空分录
		this.getModel().deleteEntryData("matchentry");
		this.getModel().createNewEntryRow("matchentry");
		this.getModel().deleteEntryData("assignentry");
		this.getModel().createNewEntryRow("assignentry");
	}

	private void tarEntryChange() {
		// 清空目标单过滤条件
		this.getModel().setValue("tarbillfilter", null);
		this.getModel().setValue("tarbillfilterjson_tag", null);
		// 清空分录
		this.getModel().deleteEntryData("matchentry");
		this.getModel().createNewEntryRow("matchentry");
		this.getModel().deleteEntryData("assignentry");
		this.getModel().createNewEntryRow("assignentry");
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs e) {
		super.beforeDoOperation(e);
		String key = ((AbstractOperate) e.getSource()).getOperateKey();
		switch (key) {
			case "save":
				beforeSave();
				break;
			default:
				break;
		}
	}

	/**
	 * The filter grid's state is not a model field, so it is copied into tarbillfilterjson_tag as
	 * JSON here. beforeBindData reads it back on the next load.
	 */
	private void beforeSave() {
		IDataModel model = this.getModel();
		FilterGrid grid = (FilterGrid) this.getControl("commonfilter");
		FilterCondition filterCondition = grid.getFilterGridState().getFilterCondition();
		String jsonStr = SerializationUtils.toJsonString(filterCondition);
		model.setValue("tarbillfilterjson_tag", jsonStr);
	}

	/**
	 * Unlike the entry change handlers, this adds no blank match row after clearing.
	 */
	private void matchTypeChange() {
		IDataModel model = this.getModel();
		// 清空转换映射分录
		model.deleteEntryData("matchentry");
		enableMatchEntry();
	}

	/**
	 * A non-empty formula means the value now comes from the formula, so the related field's
	 * display and key are dropped. An empty formula drops its JSON.
	 */
	private void assignFormulaChange(Object newValue, int rowIndex) {
		// 清空的时候要把json的值也设置为null
		if (ObjectUtils.isNotEmpty(newValue)) {
			this.getModel().setValue("relbillassignfield", null, rowIndex);
			this.getModel().setValue("relbillassignfieldkey", null, rowIndex);
		} else {
			this.getModel().setValue("assignformulajson_tag", null, rowIndex);
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		String actionId = evt.getActionId();
		String returnData = null;
		Object returnVal = evt.getReturnData();
		if (returnVal instanceof String) {
			returnData = (String) returnVal;
		} else if (returnVal instanceof ListSelectedRowCollection) {
			ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnVal;
			CRFormula crFormula = new CRFormula();
			crFormula.setExpression(listSelectedRows.get(0).getPrimaryKeyValue().toString());
			crFormula.setExprTran(listSelectedRows.get(0).getName());
			returnData = SerializationUtils.toJsonString(crFormula);
		}
		IDataModel dataModel = this.getModel();
		IPageCache pageCache = this.getPageCache();
		if (actionId == null || returnVal == null) {
			return;
		}
		String currentRowIndex = pageCache.get("rowIndex");
		// NumberUtils.toInt gives 0 when the cached value is missing or not a number, so such
		// results go to row 0.
		int rowIndex = NumberUtils.toInt(currentRowIndex, 0);
		switch (actionId) {
			// After the target or related bill picker closes, the entry choices are rebuilt for
			// the bill now selected.
			case "tarbill":// 目标单设置确认
				changeByTarBill();
				break;
			case "relbill":
				changeByRelBill();
				break;
			case "relbillfilter": // 设置关联单条件
				FormShowHelper.closeCallSetCondition(dataModel, returnData, "relbillfilter", "relbillfilterjson_tag");
				break;
			case "tarbillmatchfield": // 设置目标单字段
				FormShowHelper.closeCallSetEntryField(dataModel, getEntityKey("tarbill"), rowIndex, returnData,
						"tarbillmatchfield", "tarbillmatchfieldkey");
				break;
			case "relbillmatchfield":
				FormShowHelper.closeCallSetEntryField(dataModel, getEntityKey("relbill"), rowIndex, returnData,
						"relbillmatchfield", "relbillmatchfieldkey");
				break;
			case "tarbillassignfield":
				FormShowHelper.closeCallSetEntryField(dataModel, getEntityKey("tarbill"), rowIndex, returnData,
						"tarbillassignfield", "tarbillassignfieldkey");
				break;
			case "relbillassignfield":
				FormShowHelper.closeCallSetEntryField(dataModel, getEntityKey("relbill"), rowIndex, returnData,
						"relbillassignfield", "relbillassignfieldkey");
				break;
			case "1": // 设置表达式
				updateAssignFormulaJson(dataModel, rowIndex, returnData, "exprTran");
				break;
			case "2":// 设置条件公式
				updateAssignFromCondition(dataModel, rowIndex, returnData, "description");
				break;
			case "3": // 固定值
				updateAssignFromConst(dataModel, rowIndex, returnData);
				break;
			case "commonfilter": // 目标单设置单据条件确认
				FormShowHelper.closeCallSetCondition(dataModel, returnData, "tarbillfilter", "tarbillfilterjson_tag");
				break;
			case "quickcfg":
				quickInitCfg(returnVal);
				break;
			default:
				break;
		}
	}

	/**
	 * 快速配置
	 *
	 * @param returnVal 选择的转单规则
	 */
	private void quickInitCfg(Object returnVal) {
		// Only the first selected rule is used, and an empty selection changes nothing.
		ListSelectedRowCollection listSelectedRows = (ListSelectedRowCollection) returnVal;
		if (listSelectedRows.isEmpty()) {
			return;
		}
		String botpRuleId = (String) listSelectedRows.get(0).getPrimaryKeyValue();
		List<ConvertRuleElement> ruleElements = ConvertRuleCache.loadRules(new String[]{botpRuleId});
		ConvertRuleElement ruleElement = ruleElements.get(0);
		IDataModel model = getModel();
		// Everything from here to endInit() runs in init mode. Setting tarbill, relbill and the
		// entry keys therefore does not run the propertyChanged handlers (confirm dialog, entry
		// resets), so the operation and entry items of a changed bill are set here. The whole view
		// is refreshed after endInit().
		model.beginInit();
		String tarBill = ruleElement.getTargetEntityNumber();
		MainEntityType tarEntityType = EntityMetadataCache.getDataEntityType(tarBill);
		String tarEntryKey = ruleElement.getLinkEntityPolicy().getTargetEntryKey();
		String relBill = ruleElement.getSourceEntityNumber();
		String relEntryKey = ruleElement.getLinkEntityPolicy().getSourceEntryKey();
		// The target side is reset only when the rule's target bill or entry differs from the
		// current one, so matching rows made for the same bill and entry are kept.
		if (isDiffTar(ruleElement)) {
			model.setValue("tarbill", tarBill);
			FormShowHelper.setOperationItems(this.getView(), tarBill, "operation");
			FormShowHelper.setEntryItems(this.getView(), tarBill, "tarbillentry", false);
			model.setValue("tarbillentry", tarEntryKey);
			model.setValue("tarbillfilter", null);
			model.setValue("tarbillfilterjson_tag", null);
			updateCommonFilter();
			model.deleteEntryData("matchentry");
		}
		if (isDiffRel(ruleElement)) {
			model.setValue("relbill", relBill);
			FormShowHelper.setEntryItems(this.getView(), relBill, "relbillentry", false);
			model.setValue("relbillentry", relEntryKey);
			model.setValue("relbillfilter", null);
			model.setValue("relbillfilterjson_tag", null);
			model.deleteEntryData("matchentry");
		}
		// Assign rows are rebuilt from the rule every time, whether or not the bills changed.
		model.deleteEntryData("assignentry");
		List<FieldMapItem> fieldMapItems = ruleElement.getFieldMapPolicy().getFieldMaps();
		// Field keys are turned into full keys for each bill. A map item is kept only if it has a
		// source field, a formula, a condition or a constant, and only if both of its fields pass
		// filterField for the chosen entries.
		fieldMapItems = fieldMapItems.stream().map(item -> {
					String targetFieldKey = item.getTargetFieldKey();
					item.setTargetFieldKey(FormShowHelper.getFullField(tarBill, targetFieldKey));
					String sourceFieldKey = item.getSourceFieldKey();
					item.setSourceFieldKey(FormShowHelper.getFullField(relBill, sourceFieldKey));
					return item;
				}).filter(item -> StringUtils.isNotBlank(item.getSourceFieldKey())
						|| null != item.getFormula()
						|| null != item.getValByConditions()
						|| null != item.getConstant()).filter(item -> FormShowHelper.filterField(tarBill, item.getTargetFieldKey(), tarEntryKey)
						&& FormShowHelper.filterField(relBill, item.getSourceFieldKey(), relEntryKey))
				.collect(Collectors.toList());
		// Rows are created in one batch and then filled by index, so row i is filled from map item
		// i.
		model.batchCreateNewEntryRow("assignentry", fieldMapItems.size());
		for (int rowIdx = 0; rowIdx < fieldMapItems.size(); rowIdx++) {
			FieldMapItem fieldMap = fieldMapItems.get(rowIdx);
			String tarAssignFieldKey = fieldMap.getTargetFieldKey();
			IDataEntityProperty tarProperty = RowDataModel.findProperty(tarEntityType, tarAssignFieldKey);
			model.setValue("tarbillassignfieldkey", tarAssignFieldKey, rowIdx);
			model.setValue("tarbillassignfield", FormShowHelper.getFullName(tarBill, tarAssignFieldKey), rowIdx);
			// The rule's convert type value, as text, is used directly as the assign type code:
			// "0" field, "1" formula, "2" conditional, "3" fixed value. For any other code, only
			// the target field and type are filled.
			String assignType = String.valueOf(fieldMap.getFieldConvertType().getValue());
			model.setValue("assigntype", assignType, rowIdx);
			switch (assignType) {
				case "0":
					String relAssignFieldKey = fieldMap.getSourceFieldKey();
					model.setValue("relbillassignfieldkey", relAssignFieldKey, rowIdx);
					model.setValue("relbillassignfield", FormShowHelper.getFullName(relBill, relAssignFieldKey), rowIdx);
					break;
				case "1":
					CRFormula crFormula = fieldMap.getFormula();
					if (null == crFormula) {
						break;
					}
					// The grid shows the shortened description, while the hidden tag keeps the
					// full formula JSON that the formula editor reopens.
					model.setValue("assignformula", substring(crFormula.getExprDesc(), FORMULA_LENGTH), rowIdx);
					model.setValue("assignformulajson_tag", SerializationUtils.toJsonString(crFormula), rowIdx);
					break;
				case "2":
					CRValByConditions crValByConditions = fieldMap.getValByConditions();
					if (null == crValByConditions) {
						break;
					}
					model.setValue("assignformula", substring(crValByConditions.getDescription(), FORMULA_LENGTH), rowIdx);
					model.setValue("assignformulajson_tag", SerializationUtils.toJsonString(crValByConditions), rowIdx);
					break;
				case "3":
					CRFormula constant = fieldMap.getConstant();
					// Constants are skipped for item class target fields and when the rule has no
					// constant, which leaves only the target field and the type.
					if (null == constant || tarProperty instanceof ItemClassProp) {
						break;
					} else {
						model.setValue("assignformula", substring(constant.getExprDesc(), FORMULA_LENGTH), rowIdx);
						// The constant's raw expression is stored, not JSON. This matches what
						// updateAssignFromConst writes for fixed values picked by hand.
						model.setValue("assignformulajson_tag", constant.getExpression(), rowIdx);
					}
					break;
			}
		}
		model.endInit();
		getView().updateView();
	}

	/**
	 * Returns true when the rule's source bill number or source entry key differs from the current
	 * one. StringUtils.equals treats two nulls as equal, so an empty form counts as different
	 * unless the rule's value is also null.
	 */
	private boolean isDiffRel(ConvertRuleElement ruleElement) {
		String relBill = getEntityKey("relbill");
		String relEntry = (String) getModel().getValue("relbillentry");
		return !StringUtils.equals(ruleElement.getSourceEntityNumber(), relBill) ||
				!StringUtils.equals(ruleElement.getLinkEntityPolicy().getSourceEntryKey(), relEntry);
	}

	/**
	 * Same test as isDiffRel, applied to the rule's target bill and target entry.
	 */
	private boolean isDiffTar(ConvertRuleElement ruleElement) {
		String tarBill = getEntityKey("tarbill");
		String tarEntry = (String) getModel().getValue("tarbillentry");
		return !StringUtils.equals(ruleElement.getTargetEntityNumber(), tarBill) ||
				!StringUtils.equals(ruleElement.getLinkEntityPolicy().getTargetEntryKey(), tarEntry);
	}

	/**
	 * 目标单赋固定值
	 *
	 * @param dataModel 模型
	 * @param rowIndex  行号
	 * @param json      返回值
	 */
	private void updateAssignFromConst(IDataModel dataModel, int rowIndex, String json) {
		// A blank result leaves the row as it was, unlike the formula and condition updaters,
		// which still write the JSON tag. The display shows exprTran, while the tag keeps the raw
		// expression.
		if (StringUtils.isNotBlank(json)) {
			CRFormula formula = SerializationUtils.fromJsonString(json, CRFormula.class);
			dataModel.setValue("assignformula", substring(formula.getExprTran(), FORMULA_LENGTH), rowIndex);
			dataModel.setValue("assignformulajson_tag", formula.getExpression(), rowIndex);
		}
	}

	/**
	 * 目标单条件赋值
	 *
	 * @param dataModel 模型
	 * @param rowIndex  行号
	 * @param json      赋值json
	 * @param field     表达式字段
	 */
	private void updateAssignFromCondition(IDataModel dataModel, int rowIndex, String json, String field) {
		// The returned JSON is parsed only to read the display text under the given key. Setting a
		// non-empty display also runs assignFormulaChange, which clears the related field on this
		// row.
		if (StringUtils.isNotBlank(json)) {
			dataModel.setValue("assignformula", substring(JSONObject.parseObject(json).getString(field), FORMULA_LENGTH),
					rowIndex);
		}
		// The full JSON is written in init mode so that this write does not start the property
		// change handlers. The row's assignformula cell is then refreshed.
		dataModel.beginInit();
		dataModel.setValue("assignformulajson_tag", json, rowIndex);
		dataModel.endInit();
		this.getView().updateView("assignformula", rowIndex);
	}

	private void changeByRelBill() {
		FormShowHelper.setEntryItems(this.getView(), getEntityKey("relbill"), "relbillentry", true);
	}

	private void changeByTarBill() {
		FormShowHelper.setEntryItems(this.getView(), getEntityKey("tarbill"), "tarbillentry", true);
	}

	/**
	 * 设置表达式
	 *
	 * @param dataModel 模型
	 * @param rowIndex  行号
	 * @param json      返回的json
	 * @param field     显示具体内容的字段
	 */
	private void updateAssignFormulaJson(IDataModel dataModel, int rowIndex, String json, String field) {
		// The display comes from the formula's exprTran, and the full JSON goes to the hidden tag
		// in init mode. As a result, a blank return clears the tag but leaves the old display
		// text.
		if (StringUtils.isNotBlank(json)) {
			CRFormula crFormula = SerializationUtils.fromJsonString(json, CRFormula.class);
			dataModel.setValue("assignformula", substring(crFormula.getExprTran(), FORMULA_LENGTH), rowIndex);
		}
		dataModel.beginInit();
		dataModel.setValue("assignformulajson_tag", json, rowIndex);
		dataModel.endInit();
		this.getView().updateView("assignformula", rowIndex);
	}

	@Override
	public void confirmCallBack(MessageBoxClosedEvent closedEvent) {
		// Only the "tarbill" confirmation is handled. Its custom value carries JSON holding the
		// replaced bill's primary key.
		super.confirmCallBack(closedEvent);
		String callBackId = closedEvent.getCallBackId();
		MessageBoxResult result = closedEvent.getResult();
		String customValue = closedEvent.getCustomVaule();
		switch (callBackId) {
			case "tarbill":
				tarBillConfirmCB(result, customValue);
				break;
			default:
				break;
		}
	}

	/**
	 * Blank text, including null, is returned unchanged. For example, a 150-character text becomes
	 * its first 97 characters plus "...", while a 100-character text is kept whole.
	 */
	private String substring(String message, int length) {
		if (StringUtils.isBlank(message)) {
			return message;
		}
		return message.length() > length ? StringUtils.substring(message, 0, length - 3) + "..." : message;
	}

	private void clickTarBillAssignField() {
		// Offers the target entry's fields and its parent's fields, leaving out basedata reference
		// properties and bill status fields. The choice comes back as "tarbillassignfield".
		int rowIdx = this.getModel().getEntryCurrentRowIndex("assignentry");
		String entityKey = getEntityKey("tarbill");
		if (null == entityKey) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请先输入“目标单”。", "BillRelUpdateEditPlugin_1", "scmc-iscc-form"));
			return;
		}
		EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
		option.setIncludeBDRefProp(false);
		option.addInvalidClassTypes(BillStatusProp.class);
		// 添加当前字段属性
		String entryKey = (String) this.getModel().getValue("tarbillentry");
		addSelectedEntity(option, entityKey, entryKey);
		FormShowHelper.showFieldForm(this, entityKey, rowIdx, "tarbillassignfield", option);
	}

	private void clickRelBillAssignField() {
		// The checks run in order: related bill, then target bill, then target field. The first
		// missing value shows its tip and stops.
		int rowIdx = this.getModel().getEntryCurrentRowIndex("assignentry");
		String tarBill = getEntityKey("tarbill");
		String relBill = getEntityKey("relbill");
		if (null == relBill) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请先输入“关联单”。", "BillRelUpdateEditPlugin_2", "scmc-iscc-form"));
			return;
		}
		if (null == tarBill) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请先输入“目标单”。", "BillRelUpdateEditPlugin_1", "scmc-iscc-form"));
			return;
		}
		String tarAssignField = (String) this.getModel().getValue("tarbillassignfieldkey", rowIdx);
		if (null == tarAssignField) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请先输入“目标单字段”。", "BillRelUpdateEditPlugin_5", "scmc-iscc-form"));
			return;
		}
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(tarBill);
		// Only the last dot-separated part is looked up on the entity type; for example,
		// "entry.qty" is looked up as "qty".
		String[] fields = tarAssignField.split("\\.");
		if (fields.length > 1) {
			tarAssignField = fields[fields.length - 1];
		}
		IDataEntityProperty tarFieldProp = dataEntityType.findProperty(tarAssignField);
		if (null == tarFieldProp) {
			this.getView()
					.showTipNotification(
							ResManager.loadKDString("找不到目标单字段“{0}”。", "BillRelUpdateEditPlugin_3", "scmc-iscc-form", tarAssignField));
			return;
		}
		EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
		option.setIncludePKField(true);
		// For a basedata target, only fields with the same basedata property are offered. For
		// other targets, fields of the same property class or primary key fields are offered.
		if (tarFieldProp instanceof BasedataProp) {
			option.setMatchedProperty(tarFieldProp);
		} else {
			option.addMatchedClassTypes(tarFieldProp.getClass());
			option.addMatchedClassTypes(PKFieldProp.class);
		}
		option.addInvalidClassTypes(BillStatusProp.class);
		// 添加当前字段属性
		String entryKey = (String) this.getModel().getValue("relbillentry");
		addSelectedEntity(option, relBill, entryKey);
		FormShowHelper.showFieldForm(this, relBill, rowIdx, "relbillassignfield", option);
	}

	private void tarBillChange(Object oldValue) {
		// When an existing bill is replaced, the model already holds the new bill while the dialog
		// is open. The old key travels in the dialog's custom value so the choice can be undone.
		if (null != oldValue) {
			DynamicObject oldTarBill = (DynamicObject) oldValue;
			Map<Object, Object> confirmInfo = new HashMap<>(16);
			confirmInfo.put("tarbill", oldTarBill.getPkValue());
			String msg = ResManager.loadKDString("更改“目标单”将清空目标单数据，确认更改？", "BillRelUpdateEditPlugin_4", "scmc-iscc-form");
			ConfirmCallBackListener callBackListener = new ConfirmCallBackListener("tarbill", this);
			this.getView().showConfirm(msg, null, MessageBoxOptions.OKCancel, ConfirmTypes.Default, callBackListener,
					null, SerializationUtils.toJsonString(confirmInfo));
		} else {
			// 设置目标单操作和分录
			FormShowHelper.setOperationItems(this.getView(), getEntityKey("tarbill"), "operation");
			FormShowHelper.setEntryItems(this.getView(), getEntityKey("tarbill"), "tarbillentry", true);
			updateCommonFilter();
		}
	}

	private void fieldChange(Object newValue, String filedKey) {
		if (StringUtils.isBlank(newValue)) {
			this.getModel().setValue(filedKey, null);
		}
	}

	/**
	 * Clearing relbillassignfield runs resetField, which clears its key. Setting the type to "0"
	 * runs assignMethodChange if the type changes. The row's fields are enabled only when a target
	 * field is set.
	 */
	protected void tarAssignFieldKeyChange(Object newValue, int rowIndex) {
		// 改变了目标单字段，清空来源字段，赋值方式改为按字段赋值，并将赋值方式设置为可编辑
		this.getModel().setValue("relbillassignfield", null, rowIndex);
		this.getModel().setValue("assigntype", "0", rowIndex);
		if (StringUtils.isNotBlank(newValue)) {
			FormShowHelper.setEnable(this, true, rowIndex, new String[]{"relbillassignfield", "assigntype"});
		}
	}

	protected void assignMethodChange(int rowIndex) {
		IDataModel model = this.getModel();
		// Clearing in init mode keeps assignFormulaChange and resetField from running for these
		// writes, so the view has to be refreshed by hand afterwards.
		model.beginInit();
		// 清空关联单字段和赋值公式
		model.setValue("relbillassignfield", null, rowIndex);
		model.setValue("relbillassignfieldkey", null, rowIndex);
		model.setValue("assignformula", null, rowIndex);
		model.setValue("assignformulajson_tag", null, rowIndex);
		model.endInit();
		FormShowHelper.updateView(this, rowIndex,
				new String[]{"relbillassignfield", "relbillassignfieldkey", "assignformula", "assignformulajson_tag"});
	}

	private void relBillChange() {
		// The resets run in init mode, so clearing relbillfilter does not start filterChange. The
		// listed controls are refreshed afterwards, and the entry choices are rebuilt for the new
		// bill.
		this.getModel().beginInit();
		// 清空分录
		this.getModel().deleteEntryData("matchentry");
		this.getModel().createNewEntryRow("matchentry");
		this.getModel().deleteEntryData("assignentry");
		this.getModel().createNewEntryRow("assignentry");
		// 清空关联单条件
		this.getModel().setValue("relbillfilter", null);
		this.getModel().setValue("relbillfilterjson_tag", null);
		this.getModel().endInit();
		FormShowHelper
				.updateView(this, new String[]{"matchentry", "assignentry", "relbillentry", "relbillfilter", "relbillmatchfield",
						"relbillassignfield"});
		FormShowHelper.setEntryItems(this.getView(), getEntityKey("relbill"), "relbillentry", true);
	}

	private void tarBillConfirmCB(MessageBoxResult result, String customValue) {
		// A blank custom value carries no old bill, so nothing is done.
		if (StringUtils.isBlank(customValue)) {
			return;
		}
		@SuppressWarnings("unchecked")
		Map<Object, Object> confirmInfo = (Map<Object, Object>) SerializationUtils.fromJsonString(customValue,
				Map.class);
		// Any answer other than Yes, such as Cancel or closing the dialog, puts the old bill back.
		// This is done in init mode so that tarBillChange does not ask again.
		if (MessageBoxResult.Yes.equals(result)) {
			deleteFieldAndEntry();
		} else {
			// 还原目标单
			Object tarBill = confirmInfo.get("tarbill");
			this.getModel().beginInit();
			this.getModel().setValue("tarbill", tarBill);
			this.getModel().endInit();
			this.getView().updateView("tarbill");
		}
	}

	private void filterChange(Object newValue, String filterFormula, String filterJson) {
		// Only a blank value clears anything, and then both the display and the JSON are cleared
		// together. Non-blank values are written by the condition callback.
		if (StringUtils.isBlank(newValue)) {
			this.getModel().setValue(filterFormula, null);
			this.getModel().setValue(filterJson, null);
		}
	}

	private void entryConditionChange(Object newValue, String conditionFormula, String conditionJson,
			int rowIndex) {
		// Used for the common filter, which clears the target bill's filter display and JSON when
		// the value becomes blank.
		if (StringUtils.isBlank(newValue)) {
			this.getModel().setValue(conditionFormula, null, rowIndex);
			this.getModel().setValue(conditionJson, null, rowIndex);
		}
	}

	private void resetField(Object newValue, String filedKey, int rowIndex) {
		// Keeps the hidden key from holding a field the display no longer shows.
		if (StringUtils.isBlank(newValue)) {
			this.getModel().setValue(filedKey, null, rowIndex);
		}
	}

	private void clickTarBillCondition() {
		// Only warns when no target bill is chosen; the filter grid itself is edited in place.
		String tarBill = getEntityKey("tarbill");
		if (null == tarBill) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请先输入“目标单”。", "BillRelUpdateEditPlugin_1", "scmc-iscc-form"));
		}
	}

	private void clickTarBillMatchField() {
		// Offers the fields of the target entry and its parent, including primary key fields. The
		// choice comes back as "tarbillmatchfield" for the current match row.
		int rowIdx = this.getModel().getEntryCurrentRowIndex("matchentry");
		String entityKey = getEntityKey("tarbill");
		if (null == entityKey) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请先输入“目标单”。", "BillRelUpdateEditPlugin_1", "scmc-iscc-form"));
			return;
		}
		EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
		option.setIncludePKField(true);
		String entryKey = (String) this.getModel().getValue("tarbillentry");
		addSelectedEntity(option, entityKey, entryKey);
		FormShowHelper.showFieldForm(this, entityKey, rowIdx, "tarbillmatchfield", option);
	}

	private void clickRelBillMatchField() {
		int rowIdx = this.getModel().getEntryCurrentRowIndex("matchentry");
		String tarBill = getEntityKey("tarbill");
		String entityKey = getEntityKey("relbill");
		if (null == entityKey) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请先输入“关联单”。", "BillRelUpdateEditPlugin_2", "scmc-iscc-form"));
			return;
		}
		if (null == tarBill) {
			this.getView()
					.showTipNotification(ResManager.loadKDString("请先输入“目标单”。", "BillRelUpdateEditPlugin_1", "scmc-iscc-form"));
			return;
		}
		String tarField = (String) this.getModel().getValue("tarbillmatchfieldkey", rowIdx);
		// Here the full key is resolved with RowDataModel.findProperty, unlike the assign picker,
		// which looks up the last key segment.
		MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(tarBill);
		IDataEntityProperty tarFieldProp = RowDataModel.findProperty(dataEntityType, tarField);
		if (null == tarFieldProp) {
			this.getView()
					.showTipNotification(
							ResManager.loadKDString("找不到目标单字段“{0}”。", "BillRelUpdateEditPlugin_3", "scmc-iscc-form", tarField));
			return;
		}
		EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
		option.setIncludePKField(true);
		String entryKey = (String) this.getModel().getValue("relbillentry");
		addSelectedEntity(option, entityKey, entryKey);
		// Bill status, date and time fields are never offered for matching.
		option.addInvalidClassTypes(BillStatusProp.class);
		option.addInvalidClassTypes(DateProp.class);
		option.addInvalidClassTypes(TimeProp.class);
		if (tarFieldProp instanceof BasedataProp) {
			option.setMatchedProperty(tarFieldProp);
		} else {
			option.addMatchedClassTypes(tarFieldProp.getClass());
			option.addMatchedClassTypes(PKFieldProp.class);
		}
		// True when the target field's class is TextProp or a superclass of it; in that case big
		// integer fields are also offered. For example, a text target field can be matched to a
		// big integer field.
		if (tarFieldProp.getClass().isAssignableFrom(TextProp.class)) {
			option.addMatchedClassTypes(BigIntProp.class);
		}
		FormShowHelper.showFieldForm(this, entityKey, rowIdx, "relbillmatchfield", option);
	}

	private void deleteFieldAndEntry() {
		// 清空目标单过滤条件
		this.getModel().setValue("tarbillfilter", null);
		this.getModel().setValue("tarbillfilterjson_tag", null);
		// 清空分录
		this.getModel().deleteEntryData("matchentry");
		this.getModel().createNewEntryRow("matchentry");
		this.getModel().deleteEntryData("assignentry");
		this.getModel().createNewEntryRow("assignentry");
		this.getModel().deleteEntryData("operateentry");
		this.getModel().createNewEntryRow("operateentry");
		// 重新设置操作和分录
		FormShowHelper.setOperationItems(this.getView(), getEntityKey("tarbill"), "operation");
		FormShowHelper.setEntryItems(this.getView(), getEntityKey("tarbill"), "tarbillentry", true);
		updateCommonFilter();
	}

}
