// Stand-in of the host platform: a report's data handle, the hooks the report engine calls in order.
package kd.bplat.scmc.report.core.tpl;

import java.util.List;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bplat.scmc.report.conf.SrcBlockConf;
import kd.bplat.scmc.report.core.ReportDataCtx;

public interface IReportDataHandle {

    void setupCtx(ReportDataCtx ctx);

    void modifyBlocks(List<SrcBlockConf> srcBlockConfs, ReportDataCtx ctx);

    void transformResult(List<IDataTransform> transCollector, ReportDataCtx ctx);

    List<AbstractReportColumn> buildShowColumn(List<AbstractReportColumn> cols, ReportDataCtx ctx);
}
