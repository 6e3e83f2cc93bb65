/*
 * Appends sales outbound, receivable and receipt totals to each report row. It gathers every row's
 * mainbillentryid from a copy of the set, then runs the three RptHelper merges in turn, each
 * adding its own columns by left join.
 */
package kd.scmc.iscc.report.trans;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bplat.scmc.report.core.tpl.IDataTransform;
import kd.scmc.iscc.report.helper.RptHelper;

public class SalFilterTransform implements IDataTransform {
	
	private RptHelper rptHelper;
	
	private RptHelper getRptHelper() {
		if(rptHelper == null) {
			rptHelper = new RptHelper();
		}
		return rptHelper;
	}
	
	@Override
	public DataSet doTransform(DataSet dataSet) {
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
