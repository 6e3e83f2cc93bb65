// Stand-in of the host platform: a conditional value, its items tried in order, and its description.
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

public class CRValByConditions {
    private List<CRValByCondition> items = new ArrayList<>();
    private String description;

    public List<CRValByCondition> getItems() {
        return items;
    }

    public void setItems(List<CRValByCondition> items) {
        this.items = items;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
