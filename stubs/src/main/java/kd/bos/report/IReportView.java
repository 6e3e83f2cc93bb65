// Stand-in of the host platform: the view of an open report form.
package kd.bos.report;

import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;

public interface IReportView extends IFormView {

    ReportQueryParam getQueryParam();
}
