/*
 * Configures the report engine for the purchase/sales record report from the IsccRecordRptParam
 * placed in the data context. It sets the key display columns, adds fixed filters built from the
 * chosen conditions, disables the source block of the other side, registers result transforms and
 * groups the output columns. setupCtx stores the parameter in a field that the later callbacks
 * read, so it must run first. A parameter with neither query flag gets only the shared material,
 * supplier, customer and bill-id filters.
 */
package kd.scmc.iscc.report;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.bplat.scmc.report.core.tpl.IReportDataHandle;
import kd.scmc.iscc.common.consts.RptConst;
import kd.scmc.iscc.report.trans.JoinDataTransform;
import kd.scmc.iscc.report.trans.PurInQtyFilterTransform;
import kd.scmc.iscc.report.trans.SalFilterTransform;
import kd.scmc.iscc.report.util.RptUtil;

public final class IsccRecordRptHandle implements IReportDataHandle {

	/**
	 * Assigned in setupCtx and read by the filter, block and transform methods.
	 */
	private IsccRecordRptParam reportParam;
	
	/**
	 * 设置采购查询与销售查询下的关键显示字段及固定过滤条件
	 */
	@Override
	public void setupCtx(final ReportDataCtx ctx) {
		this.reportParam = (IsccRecordRptParam) ctx.getParam(IsccRecordRptParam.class.getName());

		// A sales query replaces the context's key columns with a new set. A purchase query
		// instead adds to whatever set the context already holds.
		if (this.reportParam.isSalQuery()) {
			final Set<String> showKeycols = new HashSet<>();
			showKeycols.add("salorg");
			showKeycols.add("salbillno");
			showKeycols.add("salbizdate");
			showKeycols.add("salbillentryseq");
			showKeycols.add("salsettleorg");
			showKeycols.add("salbaseqty");
			showKeycols.add("salamountandtax");
			// 销售查询时以销售列及连接单行ID作为关键显示字段
			ctx.setShowKeyCols(showKeycols);
			ctx.getShowKeyCols().add("joinbillentryid");
		}

		if (this.reportParam.isPurQuery()) {
			ctx.getShowKeyCols().add("billentryid");
		}

		// The main row id is a key column in every case.
		ctx.getShowKeyCols().add("mainbillentryid");
		
		this.setFixedFs(ctx);
	}
	
	/**
	 * 将固定过滤条件追加到上下文中
	 * 
	 * @param ctx
	 *            上下文对象
	 */
	private void setFixedFs(final ReportDataCtx ctx) {
		// An existing list is reused, so filters already on the context are kept and these are
		// appended.
		List<QFilter> fixedFs = ctx.getFixedFs();
		if (fixedFs == null) {
			fixedFs = new ArrayList<QFilter>();
			ctx.setFixedFs(fixedFs);
		}
		fixedFs.addAll(this.getFixedFilter());
	}
	
	/**
	 * 按采购或销售查询构建固定过滤条件，并追加物料、供应商、客户、单据ID过滤
	 * 
	 * @return List<QFilter>
	 */
	private List<QFilter> getFixedFilter() {

		final List<QFilter> fs = new ArrayList<QFilter>();

		if (this.reportParam.isPurQuery()) {
			this.fixPurFilter(this.reportParam, fs);
		} else if (this.reportParam.isSalQuery()) {
			this.fixSalFilter(this.reportParam, fs);
		}

		// 物料、供应商、客户、单据ID过滤
		if (CollectionUtils.isNotEmpty(this.reportParam.getMaterials())) {
			// Each filter is added only for a non-empty selection, so an empty selection does not
			// restrict that field.
			fs.add(new QFilter("material", "in", this.reportParam.getMaterials()));
		}
		if (CollectionUtils.isNotEmpty(this.reportParam.getSuppliers())) {
			fs.add(new QFilter("supplier", "in", this.reportParam.getSuppliers()));
		}
		if (CollectionUtils.isNotEmpty(this.reportParam.getCustomers())) {
			fs.add(new QFilter("customer", "in", this.reportParam.getCustomers()));
		}
		if (CollectionUtils.isNotEmpty(this.reportParam.getBillIds())) {
			fs.add(new QFilter("billid", "in", this.reportParam.getBillIds()));
		}

		return fs;
	}
	/**
	 * 采购查询时的默认过滤条件
	 * @param reportParam
	 * @param fs
	 */
	private void fixPurFilter(final IsccRecordRptParam reportParam, final List<QFilter> fs) {
		// The date filter needs both ends. Purchase filters use the pur-prefixed fields, and the
		// sales method below uses the sal-prefixed ones.
		if ((reportParam.getFromDate() != null) && (reportParam.getToDate() != null)) {
			fs.add(RptUtil.buildBizTimeFs("purbizdate", reportParam.getFromDate(), reportParam.getToDate()));
		}
		if (CollectionUtils.isNotEmpty(reportParam.getOrgs())) {
			fs.add(new QFilter("purorg", "in", reportParam.getOrgs()));
		}
		if (CollectionUtils.isNotEmpty(reportParam.getSettleorgs())) {
			fs.add(new QFilter("pursettleorg", "in", reportParam.getSettleorgs()));
		}
		if (CollectionUtils.isNotEmpty(reportParam.getBillnos())) {
			fs.add(new QFilter("purbillno", "in", reportParam.getBillnos()));
		}
	}

	/**
	 * 销售查询时的默认过滤条件
	 * @param reportParam
	 * @param fs
	 */
	private void fixSalFilter(final IsccRecordRptParam reportParam, final List<QFilter> fs) {
		if ((reportParam.getFromDate() != null) && (reportParam.getToDate() != null)) {
			fs.add(RptUtil.buildBizTimeFs("salbizdate", reportParam.getFromDate(), reportParam.getToDate()));
		}
		if (CollectionUtils.isNotEmpty(reportParam.getOrgs())) {
			fs.add(new QFilter("salorg", "in", reportParam.getOrgs()));
		}
		if (CollectionUtils.isNotEmpty(reportParam.getSettleorgs())) {
			fs.add(new QFilter("salsettleorg", "in", reportParam.getSettleorgs()));
		}
		if (CollectionUtils.isNotEmpty(reportParam.getBillnos())) {
			fs.add(new QFilter("salbillno", "in", reportParam.getBillnos()));
		}
	}

	@Override
	public void modifyBlocks(final List<SrcBlockConf> srcBlockConfs, final ReportDataCtx ctx) {

		final Iterator<SrcBlockConf> iterator = srcBlockConfs.iterator();
		while (iterator.hasNext()) {
			final SrcBlockConf srcBlockConf = iterator.next();
			// Every source block may go without a matching row.
			srcBlockConf.setAllowNotMatch(true);
			// A purchase query turns off the block whose data source is sm_salorder. A sales query
			// turns off the pm_purorderbill block.
			if (this.reportParam.isPurQuery()
					&& "sm_salorder".equals(srcBlockConf.getDataFs().getValue())) {
				srcBlockConf.setEnbale(false);
			}
			if (this.reportParam.isSalQuery()
					&& "pm_purorderbill".equals(srcBlockConf.getDataFs().getValue())) {
				srcBlockConf.setEnbale(false);
			}
		}
	}
	
	@Override
	public void transformResult(final List<IDataTransform> transCollector, final ReportDataCtx ctx) {
		// The side-specific filter transform is added before the join transform, and both receive
		// the same parameter.
		if (this.reportParam.isPurQuery()) {		
			transCollector.add(new PurInQtyFilterTransform());
			transCollector.add(new JoinDataTransform(this.reportParam));
		} else if (this.reportParam.isSalQuery()) {
			transCollector.add(new SalFilterTransform());
			transCollector.add(new JoinDataTransform(this.reportParam));
		}
	}
	
	@Override
	public List<AbstractReportColumn> buildShowColumn(final List<AbstractReportColumn> cols, final ReportDataCtx ctx) {
		// Each column is cast to ReportColumn and sorted by field key. "purbillno" joins the
		// purchase group and "salbaseqty" the sales group. "linetype" stays top level, the three
		// row-id columns are dropped, and a field such as "material" goes to base info. Top-level
		// columns come first, then the purchase, sales and base groups in that order, even when a
		// group is empty.
		final List<AbstractReportColumn> showCols = new ArrayList<AbstractReportColumn>(cols.size());

		ReportColumn reportCol = null;
		String field = null;

		final ReportColumnGroup purGroupCol = new ReportColumnGroup();
		purGroupCol.setCaption(RptConst.PUR_GROUP_NAME);
		purGroupCol.setFieldKey("purgroup");

		final ReportColumnGroup salGroupCol = new ReportColumnGroup();
		salGroupCol.setCaption(RptConst.SAL_GROUP_NAME);
		salGroupCol.setFieldKey("salgroup");

		final ReportColumnGroup baseGroupCol = new ReportColumnGroup();
		baseGroupCol.setCaption(RptConst.BASEINFO_NAME);
		baseGroupCol.setFieldKey("basegroup");

		for (final AbstractReportColumn col : cols) {
			reportCol = (ReportColumn) col;

			field = reportCol.getFieldKey();
			if (field.startsWith("pur")) {
				purGroupCol.getChildren().add(reportCol);
			} else if (field.startsWith("sal")) {
				salGroupCol.getChildren().add(reportCol);
			} else if ("linetype".equals(field)) { // 行类型可以平级
				showCols.add(reportCol);
			} else if ("mainbillentryid".equals(field) || "joinbillentryid".equals(field) || "billentryid".equals(field)) {
				// 行ID字段不显示
			} else { // 其它字段归入基本信息
				baseGroupCol.getChildren().add(reportCol);
			}
		}

		showCols.add(purGroupCol);
		showCols.add(salGroupCol);
		showCols.add(baseGroupCol);

		return showCols;
	}
}
