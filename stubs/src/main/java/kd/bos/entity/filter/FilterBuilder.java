// Stand-in of the host platform: turns a filter condition on an entity into a QFilter or a formula script.
package kd.bos.entity.filter;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public class FilterBuilder {
    private final MainEntityType entityType;
    private final FilterCondition filterCondition;
    private QFilter qFilter;

    public FilterBuilder(MainEntityType entityType, FilterCondition filterCondition) {
        this.entityType = entityType;
        this.filterCondition = filterCondition;
    }

    public void buildFilter() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public void buildFilter(boolean flag) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    /** The filter made by buildFilter; null before it ran or when the condition is empty. */
    public QFilter getQFilter() {
        return qFilter;
    }

    public String[] buildFilterScript() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
