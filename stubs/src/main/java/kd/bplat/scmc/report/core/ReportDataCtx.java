// Stand-in of the host platform: the context of one report query (params, key columns, filters, conf).
package kd.bplat.scmc.report.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.orm.query.QFilter;
import kd.bplat.scmc.report.conf.ReportConf;

public class ReportDataCtx {

    private Map<String, Object> params = new HashMap<>();
    private Set<String> showKeyCols = new HashSet<>();
    private List<QFilter> fixedFs = new ArrayList<>();
    private final List<QFilter> pageFs = new ArrayList<>();
    private ReportConf reportConf;

    /** A custom parameter of the query, by key; null when absent. */
    public Object getParam(String key) {
        return params.get(key);
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public Set<String> getShowKeyCols() {
        return showKeyCols;
    }

    public void setShowKeyCols(Set<String> showKeyCols) {
        this.showKeyCols = showKeyCols;
    }

    public List<QFilter> getFixedFs() {
        return fixedFs;
    }

    public void setFixedFs(List<QFilter> fixedFs) {
        this.fixedFs = fixedFs;
    }

    public List<QFilter> getPageFs() {
        return pageFs;
    }

    public ReportConf getReportConf() {
        return reportConf;
    }

    public void setReportConf(ReportConf reportConf) {
        this.reportConf = reportConf;
    }
}
