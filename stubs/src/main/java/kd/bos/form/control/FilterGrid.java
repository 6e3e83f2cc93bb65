// Stand-in of the host platform: a filter grid control (entity, offered columns, condition).
package kd.bos.form.control;

import java.util.List;
import java.util.Map;

import kd.bos.entity.filter.FilterCondition;

public class FilterGrid extends Control {

    private String entityNumber;
    private List<Map<String, Object>> filterColumns;
    private final FilterGridState filterGridState = new FilterGridState();

    public FilterGrid(String key) {
        super(key);
    }

    public void SetValue(FilterCondition condition) {
        filterGridState.setFilterCondition(condition);
    }

    public FilterGridState getFilterGridState() {
        return filterGridState;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public List<Map<String, Object>> getFilterColumns() {
        return filterColumns;
    }

    public void setFilterColumns(List<Map<String, Object>> filterColumns) {
        this.filterColumns = filterColumns;
    }
}
