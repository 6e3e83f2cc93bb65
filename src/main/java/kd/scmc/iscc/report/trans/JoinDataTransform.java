/*
 * Report transform that pairs each collaboration row with its counterpart order on the other side,
 * plus totals of that counterpart's follow-on bills. The query direction in the constructor
 * parameter picks the path. For purchase queries, each row's billentryid is matched to sales-order
 * records' joinbillentryid; otherwise each row's joinbillentryid is matched to purchase-order
 * records' billentryid. Counterpart rows are first enriched through RptHelper, then left-joined on
 * without their key columns, and the result is ordered by the main side's bill number and entry
 * sequence.
 */
package kd.scmc.iscc.report.trans;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.scmc.iscc.report.IsccRecordRptParam;
import kd.scmc.iscc.report.helper.RptHelper;

public class JoinDataTransform implements IDataTransform {
	
	/**
	 * Aliases give purchase-order columns a pur prefix; mainbillentryid and billentryid stay
	 * unprefixed because they serve as keys for the RptHelper merges and the join.
	 */
	private static final String JOIN_PUR_SET = "bizorg as purorg,billno as purbillno,billentryseq as purbillentryseq,settleorg as pursettleorg,bizdate as purbizdate,baseqty as purbaseqty,amountandtax as puramountandtax,mainbillentryid,billentryid,material,baseunit,settlecurrency as currency";
	
	/**
	 * Sales-order columns get a sal prefix; joinbillentryid links a sales entry back to the
	 * purchase entry in doPurJoinSal.
	 */
	private static final String JOIN_SAL_SET = "bizorg as salorg,billno as salbillno,billentryseq as salbillentryseq,settleorg as salsettleorg,bizdate as salbizdate,baseqty as salbaseqty,amountandtax as salamountandtax,mainbillentryid,joinbillentryid";

	private IsccRecordRptParam rptParam;
	
	private RptHelper rptHelper;
	
	public JoinDataTransform(IsccRecordRptParam rptParam) {
		this.rptParam = rptParam;
	}
	
	/**
	 * Created lazily and reused for later calls on this instance.
	 */
	private RptHelper getRptHelper() {
		if(rptHelper == null) {
			rptHelper = new RptHelper();
		}
		return rptHelper;
	}
	
	@Override
	public DataSet doTransform(DataSet dataSet) {
		if(rptParam.isPurQuery()) {
			return doPurJoinSal(dataSet);
		}
		return doSalJoinPur(dataSet);
	}
	
	private DataSet doPurJoinSal(DataSet dataSet) {
		List<Long> joinEntryIds = new ArrayList<>();
		List<String> fieldNameList = new ArrayList<>();
		// The ids are read from a copy so the original set is still available for the join below.
		DataSet copy = dataSet.copy();
		for(Row row : copy) {
			joinEntryIds.add(row.getLong("billentryid"));
		}
		DataSet joinData = getSalJoinData(joinEntryIds);
		String[] fieldNames = joinData.getRowMeta().getFieldNames();
		// Both link columns are kept out of the added fields so the join does not bring in a
		// second mainbillentryid or the key column.
		for(String fieldName : fieldNames) {
			if(!"mainbillentryid".equals(fieldName) && !"joinbillentryid".equals(fieldName)) {
				fieldNameList.add(fieldName);
			}
		}
		// The left join keeps purchase rows that have no linked sales order, with their sal
		// columns empty; several sales entries linked to one purchase entry would repeat that
		// purchase row.
		dataSet = dataSet.leftJoin(joinData).on("billentryid", "joinbillentryid").select(dataSet.getRowMeta().getFieldNames(), fieldNameList.toArray(new String[fieldNameList.size()]))
		.finish();
		dataSet = dataSet.orderBy(new String[] { "purbillno","purbillentryseq" });
		return dataSet;
	}
	
	private DataSet doSalJoinPur(DataSet dataSet) {
		List<Long> joinEntryIds = new ArrayList<>();
		List<String> fieldNameList = new ArrayList<>();
		DataSet copy = dataSet.copy();
		for(Row row : copy) {
			joinEntryIds.add(row.getLong("joinbillentryid"));
		}
		DataSet joinData = getPurJoinData(joinEntryIds);
		String[] fieldNames = joinData.getRowMeta().getFieldNames();
		for(String fieldName : fieldNames) {
			// Same exclusion as in doPurJoinSal, here dropping the purchase side's mainbillentryid
			// and billentryid.
			if(!"mainbillentryid".equals(fieldName) && !"billentryid".equals(fieldName)) {
				fieldNameList.add(fieldName);
			}
		}
		// Incoming pur-prefixed columns are removed before joining, so purchase columns come only
		// from the joined order data and names don't clash.
		dataSet = removeFields(dataSet);
		dataSet = dataSet.leftJoin(joinData).on("joinbillentryid", "billentryid").select(dataSet.getRowMeta().getFieldNames(), fieldNameList.toArray(new String[fieldNameList.size()]))
		.finish();
		dataSet = dataSet.orderBy(new String[] { "salbillno","salbillentryseq" });
		return dataSet;
	}
	
	/**
	 * Keeps every column whose name doesn't start with pur; e.g. purbillno and purinamount are
	 * removed while salbillno and material stay.
	 */
	private DataSet removeFields(DataSet dataSet) {
		List<String> fieldNameList = new ArrayList<>();
		String[] fieldNames = dataSet.getRowMeta().getFieldNames();
		for(String fieldName : fieldNames) {
			if(!fieldName.startsWith("pur")) {
				fieldNameList.add(fieldName);
			}
		}
		return dataSet.select(fieldNameList.toArray(new String[fieldNameList.size()]));
	}
	
	/**
	 * Reads purchase-order records for the given entry ids, then appends their purchase inbound,
	 * payable and payment totals keyed by mainbillentryid.
	 */
	private DataSet getPurJoinData(List<Long> joinEntryIds) {
		QFilter qFilter = new QFilter("billentity", "=", "pm_purorderbill");
		qFilter.and(new QFilter("billentryid", "in", joinEntryIds));
		DataSet dataSet = QueryServiceHelper.queryDataSet("getjoin", "iscc_collaborarecord", JOIN_PUR_SET,
				qFilter.toArray(), "id");
		DataSet copy = dataSet.copy();
		List<Long> ids = new ArrayList<>();
		for(Row row : copy) {
			ids.add(row.getLong("mainbillentryid"));
		}
		dataSet = getRptHelper().mergePurIn(dataSet, ids);
		dataSet = getRptHelper().mergePayable(dataSet, ids);
		dataSet = getRptHelper().mergePay(dataSet, ids);
		return dataSet;
	}
	
	/**
	 * Sales-order counterpart: filters on joinbillentryid and appends sales outbound, receivable
	 * and receipt totals.
	 */
	private DataSet getSalJoinData(List<Long> joinEntryIds) {
		QFilter qFilter = new QFilter("billentity", "=", "sm_salorder");
		qFilter.and(new QFilter("joinbillentryid", "in", joinEntryIds));
		DataSet dataSet = QueryServiceHelper.queryDataSet("getjoin", "iscc_collaborarecord", JOIN_SAL_SET,
				qFilter.toArray(), "id");
		DataSet copy = dataSet.copy();
		List<Long> ids = new ArrayList<>();
		for(Row row : copy) {
			ids.add(row.getLong("mainbillentryid"));
		}
		dataSet = getRptHelper().mergeSalOut(dataSet, ids);
		dataSet = getRptHelper().mergeRecable(dataSet, ids);
		dataSet = getRptHelper().mergeRec(dataSet, ids);
		return dataSet;
	}
	
}
