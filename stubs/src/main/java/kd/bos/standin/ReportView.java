// Stand-in of the host platform: an open report form: its filter panel's search runs the query plug-in and the report engine.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.IReportView;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bplat.scmc.report.core.ReportEngine;
import kd.bplat.scmc.report.core.tpl.AbstractReportQuery;

/** The form file names the query plug-in ("queryplugin") and its filter panel in "controls" {key: "reportfilter"}. */
public class ReportView extends FormView implements IReportView {
    private ReportQueryParam queryParam = new ReportQueryParam();
    private List<Map<String, Object>> rows;
    private List<AbstractReportColumn> columns;

    public ReportView(ReportShowParameter parameter) {
        super(parameter);
    }

    /** Opens a report form; customParams are the parameters it is opened with (may be null). */
    public static ReportView open(String formId, Map<String, Object> customParams) {
        ReportShowParameter p = new ReportShowParameter();
        p.setFormId(formId);
        if (customParams != null) {
            customParams.forEach(p::setCustomParam);
        }
        return (ReportView) new ReportView(p).open(null);
    }

    @Override
    public ReportQueryParam getQueryParam() {
        return queryParam;
    }

    @Override
    protected Control createControl(String key) {
        if ("reportfilter".equals(declared(key))) {
            return new ReportFilter(key, this::search);
        }
        return super.createControl(key);
    }

    /** The user searches: every report plug-in verifies the query; then the query plug-in and the engine give the rows. */
    public boolean search() {
        queryParam = new ReportQueryParam();
        rows = null;
        act(() -> {
            for (AbstractFormPlugin p : plugins) {
                if (p instanceof AbstractReportFormPlugin && !((AbstractReportFormPlugin) p).verifyQuery(queryParam)) {
                    return;
                }
            }
            AbstractReportQuery query = Operations.create(form.getString("queryplugin"));
            query.setQueryParam(queryParam);
            ReportEngine engine = new ReportEngine();
            DataSet data = engine.query(formId, query);
            String[] names = data.getRowMeta().getFieldNames();
            rows = new ArrayList<>();
            for (Row r : data) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String n : names) {
                    row.put(n, r.get(n));
                }
                rows.add(row);
            }
            columns = engine.getColumns();
        });
        return rows != null;
    }

    /** The rows of the last search (null when it did not get through), each column by name. */
    public List<Map<String, Object>> rows() {
        return rows;
    }

    /** The columns shown by the last search. */
    public List<AbstractReportColumn> columns() {
        return columns;
    }
}
