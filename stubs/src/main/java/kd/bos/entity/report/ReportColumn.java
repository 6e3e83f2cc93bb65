// Stand-in of the host platform: one data column of a report.
package kd.bos.entity.report;

public class ReportColumn extends AbstractReportColumn {
}
