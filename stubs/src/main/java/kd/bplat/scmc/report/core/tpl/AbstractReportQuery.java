// Stand-in of the host platform: a report's query plug-in, run by the report engine.
package kd.bplat.scmc.report.core.tpl;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

public abstract class AbstractReportQuery {

    private ReportQueryParam queryParam;

    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    public void setQueryParam(ReportQueryParam queryParam) {
        this.queryParam = queryParam;
    }

    /** The engine: conf -> ctx -> setupCtx -> modifyBlocks -> blocks -> union -> transforms -> columns. */
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
