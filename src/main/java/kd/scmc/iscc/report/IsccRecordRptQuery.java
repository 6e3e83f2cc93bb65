/*
 * Each time the query parameter is fetched, copies the filter panel's head filters into the
 * IsccRecordRptParam stored in its custom params under the class-name key.
 */
package kd.scmc.iscc.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bplat.scmc.report.core.tpl.AbstractReportQuery;

public final class IsccRecordRptQuery extends AbstractReportQuery {

	@Override
	public ReportQueryParam getQueryParam() {

		final ReportQueryParam queryParam = super.getQueryParam();

		final IsccRecordRptParam rptParam = (IsccRecordRptParam) queryParam.getCustomParam()
				.get(IsccRecordRptParam.class.getName());
		rptParam.setHeadFilters(queryParam.getFilter().getHeadFilters());

		return queryParam;
	}
}
