// Stand-in of the host platform: the filter panel's filters of a report query.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class FilterInfo {

    private final List<QFilter> headFilters = new ArrayList<>();

    public List<QFilter> getHeadFilters() {
        return headFilters;
    }
}
