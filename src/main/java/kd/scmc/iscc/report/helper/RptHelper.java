/*
 * Attaches follow-on bill totals to report rows keyed by mainbillentryid. Each method reads
 * collaboration records of one bill entity whose mainbillentryid is in the given ids. It groups
 * them by mainbillentryid to sum baseqty and/or amountandtax under method-specific aliases, then
 * left-joins those sums back onto the incoming dataset. The methods share no state and can be
 * chained in any order, each adding its own columns; callers build the ids list from the same
 * dataset's mainbillentryid column.
 */
package kd.scmc.iscc.report.helper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class RptHelper {
	
	/**
	 * Sales outbound totals: incoming rows keep every original column and gain saloutbaseqty and
	 * saloutamount; rows with no matching record are left empty in those columns because of the
	 * left join.
	 */
	public DataSet mergeSalOut(DataSet dataSet,List<Long> ids) {
		QFilter qFilter = new QFilter("billentity", "=", "im_saloutbill");
		qFilter.and(new QFilter("mainbillentryid", "in", ids));
		DataSet rows = QueryServiceHelper.queryDataSet("getsalout", "iscc_collaborarecord",
				"baseqty as saloutbaseqty,amountandtax as saloutamount,mainbillentryid", qFilter.toArray(), "id");
		// Summing per mainbillentryid first makes the join one-to-one; e.g. two records of 3 and 5
		// for the same entry yield a single row of 8 rather than duplicating the input row.
		rows = rows.groupBy(new String[] { "mainbillentryid" }).sum("saloutbaseqty").sum("saloutamount").finish();
		// The select lists the incoming set's own field names followed by the sums, so the result
		// keeps its original columns first and appends the new ones.
		dataSet = dataSet.leftJoin(rows).on("mainbillentryid", "mainbillentryid")
				.select(dataSet.getRowMeta().getFieldNames(), new String[] { "saloutbaseqty", "saloutamount" }).finish();
		return dataSet;
	}
	
	/**
	 * Same pattern for ar_finarbill records, adding salrecablebaseqty and salrecableamount.
	 */
	public DataSet mergeRecable(DataSet dataSet, List<Long> ids) {
		QFilter qFilter = new QFilter("billentity", "=", "ar_finarbill");
		qFilter.and(new QFilter("mainbillentryid", "in", ids));
		DataSet rows = QueryServiceHelper.queryDataSet("getrecable", "iscc_collaborarecord",
				"baseqty as salrecablebaseqty,amountandtax as salrecableamount,mainbillentryid", qFilter.toArray(),
				"id");
		rows = rows.groupBy(new String[] { "mainbillentryid" }).sum("salrecablebaseqty").sum("salrecableamount")
				.finish();
		dataSet = dataSet.leftJoin(rows).on("mainbillentryid", "mainbillentryid").select(dataSet.getRowMeta().getFieldNames(),
				new String[] { "salrecablebaseqty", "salrecableamount" }).finish();
		return dataSet;
	}
	
	/**
	 * Only an amount is summed here, exposed as salrecamount, with no quantity column.
	 */
	public DataSet mergeRec(DataSet dataSet, List<Long> ids) {
		QFilter qFilter = new QFilter("billentity", "=", "cas_recbill");
		qFilter.and(new QFilter("mainbillentryid", "in", ids));
		DataSet rows = QueryServiceHelper.queryDataSet("getrec", "iscc_collaborarecord",
				"amountandtax as salrecamount,mainbillentryid", qFilter.toArray(),
				"id");
		rows = rows.groupBy(new String[] { "mainbillentryid" }).sum("salrecamount").finish();
		dataSet = dataSet.leftJoin(rows).on("mainbillentryid", "mainbillentryid").select(dataSet.getRowMeta().getFieldNames(),
				new String[] { "salrecamount" }).finish();
		return dataSet;
	}
	
	/**
	 * Purchase inbound counterpart of mergeSalOut, adding purinbaseqty and purinamount.
	 */
	public DataSet mergePurIn(DataSet dataSet,List<Long> ids) {
		QFilter qFilter = new QFilter("billentity", "=", "im_purinbill");
		qFilter.and(new QFilter("mainbillentryid", "in", ids));
		DataSet rows = QueryServiceHelper.queryDataSet("getpurin", "iscc_collaborarecord",
				"baseqty as purinbaseqty,amountandtax as purinamount,mainbillentryid", qFilter.toArray(), "id");
		rows = rows.groupBy(new String[] { "mainbillentryid" }).sum("purinbaseqty").sum("purinamount").finish();
		dataSet = dataSet.leftJoin(rows).on("mainbillentryid", "mainbillentryid")
				.select(dataSet.getRowMeta().getFieldNames(), new String[] { "purinbaseqty", "purinamount" }).finish();
		return dataSet;
	}
	
	/**
	 * Adds purpayablebaseqty and purpayableamount from ap_finapbill records.
	 */
	public DataSet mergePayable(DataSet dataSet,List<Long> ids) {
		QFilter qFilter = new QFilter("billentity", "=", "ap_finapbill");
		qFilter.and(new QFilter("mainbillentryid", "in", ids));
		DataSet rows = QueryServiceHelper.queryDataSet("getpayable", "iscc_collaborarecord",
				"baseqty as purpayablebaseqty,amountandtax as purpayableamount,mainbillentryid", qFilter.toArray(),
				"id");
		rows = rows.groupBy(new String[] { "mainbillentryid" }).sum("purpayablebaseqty").sum("purpayableamount")
				.finish();
		dataSet = dataSet.leftJoin(rows).on("mainbillentryid", "mainbillentryid").select(dataSet.getRowMeta().getFieldNames(),
				new String[] { "purpayablebaseqty", "purpayableamount" }).finish();
		return dataSet;
	}
	
	/**
	 * Like mergeRec, sums only the amount, exposed as purpayamount, from cas_paybill records.
	 */
	public DataSet mergePay(DataSet dataSet,List<Long> ids) {
		QFilter qFilter = new QFilter("billentity", "=", "cas_paybill");
		qFilter.and(new QFilter("mainbillentryid", "in", ids));
		DataSet rows = QueryServiceHelper.queryDataSet("getpay", "iscc_collaborarecord",
				"amountandtax as purpayamount,mainbillentryid", qFilter.toArray(),
				"id");
		rows = rows.groupBy(new String[] { "mainbillentryid" }).sum("purpayamount").finish();
		dataSet = dataSet.leftJoin(rows).on("mainbillentryid", "mainbillentryid").select(dataSet.getRowMeta().getFieldNames(),
				new String[] { "purpayamount" }).finish();
		return dataSet;
	}
	
	
	
}
