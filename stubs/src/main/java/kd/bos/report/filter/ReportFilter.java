// Stand-in of the host platform: the filter panel of a report form.
package kd.bos.report.filter;

import kd.bos.form.control.Control;

public class ReportFilter extends Control {

    private final Runnable search;

    /** search: what the report's view does when the panel searches. */
    public ReportFilter(String key, Runnable search) {
        super(key);
        this.search = search;
    }

    public void search() {
        search.run();
    }
}
