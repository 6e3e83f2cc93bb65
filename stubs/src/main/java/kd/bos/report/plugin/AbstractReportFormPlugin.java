// Stand-in of the host platform: base of report form plug-ins.
package kd.bos.report.plugin;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.IReportView;

public abstract class AbstractReportFormPlugin extends AbstractFormPlugin {

    @Override
    public IReportView getView() {
        return (IReportView) super.getView();
    }

    public ReportQueryParam getQueryParam() {
        return getView().getQueryParam();
    }

    public boolean verifyQuery(ReportQueryParam queryParam) {
        return true;
    }
}
