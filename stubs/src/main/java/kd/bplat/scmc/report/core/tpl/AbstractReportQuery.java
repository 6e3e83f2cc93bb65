// Stand-in of the host platform: a report's query plug-in, run by the report engine.
package kd.bplat.scmc.report.core.tpl;

import kd.bos.entity.report.ReportQueryParam;

public abstract class AbstractReportQuery {

    private ReportQueryParam queryParam;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }
}
