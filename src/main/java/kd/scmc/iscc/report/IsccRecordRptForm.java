/*
 * Drives the filter panel of the purchase/sales record report. On a new form it sets the
 * organizations and a default 30-day date range, limits the organization, supplier, customer and
 * material pickers by the chosen organizations, and clears dependent fields when the query type or
 * organizations change. verifyQuery checks the entered conditions and packs them into an
 * IsccRecordRptParam, stored in the query's custom params under that class name, the key
 * IsccRecordRptHandle and IsccRecordRptQuery read. If the form is opened with a serialized
 * parameter, that parameter is used instead, the panel is disabled and a search runs after data
 * binding.
 */
package kd.scmc.iscc.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.scmc.iscc.report.util.FormUtils;
import kd.scmc.iscc.report.util.RptForm;
import kd.scmc.iscc.report.util.RptUtil;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

public final class IsccRecordRptForm extends AbstractReportFormPlugin implements BeforeF7SelectListener {

	/**
	 * Created on first use by getRptForm against this view, then reused for every org and picker
	 * helper call.
	 */
	private RptForm localRptForm;
	private static final String LINK_OPENED = "linkOpened";
	/**
	 * Marks that the opening parameter has been looked up, so the page cache and show parameter
	 * are read at most once per plugin instance.
	 */
	private boolean isLoadOpenDetailParam = false;
	/**
	 * Stays null for a normal, manually filled query, and every caller uses null to pick that
	 * path.
	 */
	private IsccRecordRptParam openParam;
	
	private RptForm getRptForm() {
		if (this.localRptForm == null) {
			this.localRptForm = new RptForm(this.getView());
		}
		return this.localRptForm;
	}
	
	/**
	 * When the page cache holds LINK_OPENED, nothing is read and null is returned. Otherwise the
	 * JSON kept in the show parameter under ReportShowParameter's class name is deserialized, and
	 * a blank or missing string also leaves null.
	 */
	private IsccRecordRptParam getOpenRptParam() {
		if (!isLoadOpenDetailParam) {
			if (this.getPageCache().get(LINK_OPENED) != null) {
			
			} else {
				final FormShowParameter fsp = this.getView().getFormShowParameter();
				final String openParamStr = (String) fsp.getCustomParam(ReportShowParameter.class.getName());
				if (StringUtils.isNotBlank(openParamStr)) {
					this.openParam = SerializationUtils.fromJsonString(openParamStr, IsccRecordRptParam.class);
				}
			}

			// Set even when no parameter was found, so a null result is cached too and later calls
			// skip the lookup.
			this.isLoadOpenDetailParam = true;
		}

		return this.openParam;
	}
	
	
	@Override
	public void afterBindData(final EventObject e) {
		super.afterBindData(e);
		// The search starts automatically only for a form opened with a parameter, because its
		// conditions are already fixed and need no input.
		if (this.getOpenRptParam() != null) {
			final ReportFilter filter = this.getControl("reportfilterap");
			filter.search();
		}
	}

	/**
	 * 某些初始化数据需要在模型加载完成之后，需要在这个方法中填充
	 */
	@Override
	public void afterCreateNewData(final EventObject e) {
		super.afterCreateNewData(e);
		// Runs before the parameter check, so the organization defaults are set in both cases.
		this.getRptForm().initOrg();

		// 从其它操作打开时，过滤面板不可修改
		final IsccRecordRptParam param = this.getOpenRptParam();
		if (param == null) {
			this.initQueryDate();
		} else {
			// The panel is locked, and the organization values set by initOrg are cleared because
			// the query runs on the passed parameter, not on the panel.
			this.getView().setEnable(Boolean.FALSE, "flexpanelap31");
			this.getModel().setValue("purorgid", null);
			this.getModel().setValue("salorgid", null);
		}
	}
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		// Only the query type and the two multi-org fields react. Every other field change is
		// ignored.
		switch (name) {
		case "radiogroupfield":
			handleRadioGroupChangeEvent();
			break;
		case "purorgid":
			handleMulOrgChangeEvent(e, "purorgid");
			break;
		case "salorgid":
			handleMulOrgChangeEvent(e, "salorgid");
			break;
		default:
			break;
		}
	}
	/**
	 * 控制基础资料选择范围
	 */
	@Override
	public void beforeF7Select(final BeforeF7SelectEvent f7) {
		RequestContext.get().getCurrUserId();
		final String name = f7.getProperty().getName();
		// Each listed picker gets its own filter. The keys match those registered in
		// registerListener, and any other key passes through unfiltered.
		switch (name) {
		case "purorgid":
			this.getRptForm().selectPurOrg(f7);
			break;
		case "salorgid":
			this.getRptForm().selectSalOrg(f7);
			break;
		case "settleorg":
			this.getRptForm().selectSettleOrg(f7);
			break;
		case "supplier":
			this.beforeSelectSupplier(f7);
			break;
		case "customer":
			this.beforeSelectCustomer(f7);
			break;
		case "materialid":
			this.beforeSelectMaterial(f7);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 校验用户录入的查询条件是否正确，正确返回true，不正确返回false，此方法内部可以执行交互，问题描述由代码设计人员自行决定
	 * 
	 * @param queryParam 系统构建的查询参数
	 * @return boolean
	 */
	@Override
	public boolean verifyQuery(final ReportQueryParam queryParam) {
		final IReportView view = this.getView();

		final IsccRecordRptParam openRptParam = this.getOpenRptParam();
		if (openRptParam == null) { // 未从其它操作打开过来的设定查询条件，需要填写
			// Any required field left empty ends the check with false, and the query does not run.
			if (RptUtil.isNull(view, "radiogroupfield")) {
				return false;
			}

			// 开始、结束日期
			if (RptUtil.isNull(view, "startdate") || RptUtil.isNull(view, "enddate")) {
				return false;
			}

			final DynamicObject data = this.getModel().getDataEntity();

			// 判断采购、销售组织非空
			if ("A".equals(data.getString("radiogroupfield"))) {
				if (RptUtil.isNull(view, "purorgid")) {
					return false;
				}
			}
			if ("B".equals(data.getString("radiogroupfield"))) {
				if (RptUtil.isNull(view, "salorgid")) {
					return false;
				}
			}

			final Date startDate = data.getDate("startdate");
			final Date enddate = data.getDate("enddate");
			// Equal dates pass. An end date one day before the start date is rejected with a tip.
			if (enddate.before(startDate)) {
				this.getView().showTipNotification(ResManager.loadKDString("结束日期不能小于开始日期。",
						"IsccRecordRptForm_1", "scmc-iscc-form"));
				return false;
			}
			
			// The returned object is not needed here, because the method already stores the
			// parameter in the query's custom params.
			this.buildReportParms();
		} else { // 从其它地方跳转过来，则已经填写锁定了，直接使用锁定条件即可
			final ReportQueryParam param = this.getQueryParam();
			// The locked parameter goes under the same class-name key, so the handle and query
			// read it the same way as a built one.
			param.getCustomParam().put(IsccRecordRptParam.class.getName(), openRptParam);
		}

		return true;
	}
	
	/**
	 * A radio value other than "A" or "B" leaves both flags false, with no orgs, suppliers or
	 * customers. Suppliers are read only for purchase queries and customers only for sales
	 * queries. Settlement orgs, bill numbers, materials and dates are read in every case.
	 */
	private IsccRecordRptParam buildReportParms() {
		final IDataModel model = this.getModel();
		final ReportQueryParam param = this.getQueryParam();
		final IsccRecordRptParam reportParam = new IsccRecordRptParam();
		final DynamicObject data = model.getDataEntity();
		final RptForm rptForm = this.getRptForm();

		reportParam.setPurQuery("A".equals(data.getString("radiogroupfield")));
		reportParam.setSalQuery("B".equals(data.getString("radiogroupfield")));

		if (reportParam.isPurQuery()) {
			reportParam.setOrgs(rptForm.getBaseDataLongIds("purorgid"));
			reportParam.setSuppliers(rptForm.getBaseDataLongIds("supplier"));
		} else if (reportParam.isSalQuery()) {
			reportParam.setOrgs(rptForm.getBaseDataLongIds("salorgid"));
			reportParam.setCustomers(rptForm.getBaseDataLongIds("customer"));
		}
		
		reportParam.setSettleorgs(rptForm.getBaseDataLongIds("settleorg"));
		reportParam.setBillnos(rptForm.getMultiText("billno"));
		reportParam.setMaterials(rptForm.getBaseDataLongIds("materialid"));

		final Date fromDate = RptUtil.getShortDate(data.getDate("startdate"));
		reportParam.setFromDate(fromDate);
		final Date toDate = RptUtil.getShortDate(data.getDate("enddate"), 1);
		reportParam.setToDate(toDate);

		param.getCustomParam().put(IsccRecordRptParam.class.getName(), reportParam);
		return reportParam;
	}
	
	
	/**
	 * The end date is the current moment and the start date is 30 days earlier. The same reset
	 * runs when the query type changes.
	 */
	private void initQueryDate() {
		final IDataModel model = this.getModel();
		final Date now = new Date();
		model.setValue("enddate", now);
		model.setValue("startdate", DateUtils.addDays(now, -30));
	}
	
	@Override
	public void registerListener(final EventObject e) {
		super.registerListener(e);
		// The click listener lets click() open the multi-line editor for billno. The F7 listeners
		// route every listed picker to beforeF7Select.
		this.addClickListeners(new String[] { "billno" });
		// 添加基础资料过滤监听事件
		FormUtils.addF7Listener(this, "purorgid", "salorgid", "settleorg", "supplier",
				"customer", "materialid");
	}
	
	@Override
	public void click(final EventObject evt) {
		super.click(evt);

		final Object source = evt.getSource();

		// Only a click on the billno text field opens the editor. Other sources are ignored.
		if (source instanceof TextEdit) {
			final TextEdit textEdit = (TextEdit) source;

			final String key = textEdit.getKey();
			if ("billno".equals(key)) {
				this.showBillno(key);
			}
		}
	}
	
	// 点击启动弹窗
	private void showBillno(final String actionId) {
		final IFormView view = this.getView();
		final Object value = this.getModel().getValue(actionId);
		final FormShowParameter parameter = new FormShowParameter();
		// The control key serves as the target key and, below, as the callback action id, which is
		// how closedCallBack knows which field to fill.
		parameter.getOpenStyle().setTargetKey(actionId);
		parameter.setParentFormId(view.getFormShowParameter().getParentFormId());
		parameter.setStatus(OperationStatus.EDIT);
		// The field's current text is passed under "params", so the editor can open on the
		// existing value.
		parameter.setCustomParam("params", value);
		parameter.getOpenStyle().setShowType(ShowType.Modal);
		parameter.setFormId("iscc_multitext");
		// 返回事件中通过actionId区分是哪个控件打开的弹窗
		parameter.setCloseCallBack(new CloseCallBack(this, actionId));
		this.getView().showForm(parameter);
	}
	
	// 取弹窗反馈值的核心代码
	@Override
	public void closedCallBack(final ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		final String actionId = closedCallBackEvent.getActionId();
		final Object returnDataObj = closedCallBackEvent.getReturnData();
		switch (actionId) {// 根据actionId进行不同业务处理
		case "billno":
			if (returnDataObj instanceof Map) {
				// 关闭文本域弹窗，接收反馈值的对象 key为content对应参数的值
				@SuppressWarnings("unchecked")
				final Map<String, Object> returnData = (Map<String, Object>) returnDataObj;
				String value = String.valueOf(returnData.get("content"));
				final String operateType = String.valueOf(returnData.get("operateType"));
				// The value is written back only when the editor is closed with its OK button. For
				// example, "SO001\nSO002" becomes "SO001,SO002".
				if ("btnok".equals(operateType)) {
					value = value.replaceAll("\n", ",");
					this.getModel().setValue(actionId, value);
				}
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Choosing "A" sets up purchase orgs and clears the sales org and customer. Any other value
	 * sets up sales orgs and clears the purchase org and supplier. Then settlement org, bill
	 * numbers and material are cleared and the dates reset, so no condition from the other query
	 * type remains.
	 */
	private void handleRadioGroupChangeEvent() {
		final String radioGroupField = this.getModel().getDataEntity().getString("radiogroupfield");
		if ("A".equals(radioGroupField)) {
			this.getRptForm().initOrg();
			this.getModel().setValue("salorgid", null);
			this.getModel().setValue("customer", null);
		} else {
			this.getRptForm().initSalOrg();
			this.getModel().setValue("purorgid", null);
			this.getModel().setValue("supplier", null);
		}
		// 清除结算组织
		this.getModel().setValue("settleorg", null);
		this.getModel().setValue("billno", null);
		this.getModel().setValue("materialid", null);
		this.initQueryDate();
		this.getView().updateView("fsap");
	}
	
	/**
	 * 设置物料过滤条件
	 */
	private void beforeSelectMaterial(final BeforeF7SelectEvent e) {
		final List<Long> orgIds = this.getOrgIds();
		if (CollectionUtils.isEmpty(orgIds)) {
			final String radioGroupField = this.getModel().getDataEntity().getString("radiogroupfield");
			if ("A".equals(radioGroupField)) {
				this.getView().showTipNotification(
						ResManager.loadKDString("请先选择采购组织。", "IsccRecordRptForm_3", "scmc-iscc-form"));
			} else {
				this.getView().showTipNotification(
						ResManager.loadKDString("请先选择销售组织。", "IsccRecordRptForm_4", "scmc-iscc-form"));
			}
			// Cancelling the event stops the picker from opening when no organization has been
			// chosen.
			e.setCancel(true);
		}
		// The material list is limited to base data available to the chosen organizations, through
		// the platform's base-data filter for bd_material.
		final QFilter materialSelectFilter = this.getMaterialSelectFilter(orgIds);
		((ListShowParameter) e.getFormShowParameter()).getListFilterParameter()
				.setQFilters(Collections.singletonList(materialSelectFilter));
	}
	
	
	/**
	 * Reads the id stored in fbasedataid_id for each selected org row. Purchase orgs take
	 * precedence, and sales orgs are read only when the purchase field is empty. An empty list is
	 * returned when neither field has a value.
	 */
	private List<Long> getOrgIds() {
		final DynamicObject dataEntity = this.getModel().getDataEntity();
		final DynamicObjectCollection purOrgs = dataEntity.getDynamicObjectCollection("purorgid");
		final DynamicObjectCollection salOrgs = dataEntity.getDynamicObjectCollection("salorgid");
		final List<Long> orgIds = new ArrayList<Long>(16);
		if (!CollectionUtils.isEmpty(purOrgs)) {
			for (final DynamicObject mulorg : purOrgs) {
				orgIds.add(mulorg.getLong("fbasedataid_id"));
			}
		} else if (!CollectionUtils.isEmpty(salOrgs)) {
			for (final DynamicObject mulorg : salOrgs) {
				orgIds.add(mulorg.getLong("fbasedataid_id"));
			}
		}
		return orgIds;
	}
	
	private QFilter getMaterialSelectFilter(final List<Long> orgIds) {
		return BaseDataServiceHelper.getBaseDataFilter("bd_material", orgIds, true);
	}
	
	/**
	 * 设置供应商过滤条件
	 */
	private void beforeSelectSupplier(final BeforeF7SelectEvent e) {
		final List<Long> orgIds = this.getOrgIds();
		if (CollectionUtils.isEmpty(orgIds)) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请先选择采购组织。", "IsccRecordRptForm_3", "scmc-iscc-form"));
			e.setCancel(true);
		}
		final ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		// The supplier filter is set only when organizations exist. With none, the list keeps its
		// default filter.
		if (orgIds.size() > 0) {
			final QFilter bd_supplier = BaseDataServiceHelper.getBaseDataFilter("bd_supplier", orgIds, true);
			showParameter.getListFilterParameter().setFilter(bd_supplier);
		}
	}
	/**
	 * 设置客户过滤条件
	 */
	private void beforeSelectCustomer(final BeforeF7SelectEvent e) {
		final List<Long> orgIds = this.getOrgIds();
		if (CollectionUtils.isEmpty(orgIds)) {
			this.getView().showTipNotification(
					ResManager.loadKDString("请先选择销售组织。", "IsccRecordRptForm_4", "scmc-iscc-form"));
			e.setCancel(true);
		}
		final ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
		// The customer filter mirrors the supplier case, using bd_customer and the same org ids.
		if (orgIds.size() > 0) {
			final QFilter bd_customer = BaseDataServiceHelper.getBaseDataFilter("bd_customer", orgIds, true);
			showParameter.getListFilterParameter().setFilter(bd_customer);
		}
	}
	
	
	/**
	 * Compares the org ids before and after the change, taken from the first change entry. If any
	 * earlier org was removed, or the field was empty before, supplier, customer and material are
	 * cleared, since they were picked under the old orgs. Example: old {1,2} and new {2,3} share
	 * {2}, so {1} is left and the fields clear. Old {1} and new {1,2} leave nothing, so they are
	 * kept.
	 */
	private void handleMulOrgChangeEvent(final PropertyChangedArgs e, final String field) {
		final ChangeData[] valueSet = e.getChangeSet();
		final DynamicObjectCollection newMulOrgs = this.getModel().getDataEntity().getDynamicObjectCollection(field);
		final DynamicObjectCollection oldMulOrgs = (DynamicObjectCollection) valueSet[0].getOldValue();
		if (!oldMulOrgs.isEmpty()) {
			final Set<Long> newOrgIds = newMulOrgs.stream()
					.map(newMulorg -> newMulorg.getLong("fbasedataid_id")).collect(Collectors.toSet());
			final Set<Long> oldOrgIds = oldMulOrgs.stream()
					.map(oldMulorg -> oldMulorg.getLong("fbasedataid_id")).collect(Collectors.toSet());
			// The ids present both before and after. Removing them from the old set leaves only
			// the orgs that were dropped.
			final Set<Long> collectSet = newOrgIds.stream().filter(oldOrgIds::contains).collect(Collectors.toSet());
			oldOrgIds.removeAll(collectSet);
			if (!oldOrgIds.isEmpty()) {
				this.getModel().setValue("supplier", null);
				this.getModel().setValue("customer", null);
				this.getModel().setValue("materialid", null);
			}
		} else {
			this.getModel().setValue("supplier", null);
			this.getModel().setValue("customer", null);
			this.getModel().setValue("materialid", null);
		}
	}
}
