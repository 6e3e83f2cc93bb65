// Stand-in of the host platform: a bill (or entry row) carried across tenants, its fields and child entries.
package kd.bos.entity.ctbotp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CtDataEntity {
    private String name;
    private List<CtDataEntityField> fields = new ArrayList<>();
    private Map<String, List<CtDataEntity>> childEntities = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CtDataEntityField> getFields() {
        return fields;
    }

    public void setFields(List<CtDataEntityField> fields) {
        this.fields = fields;
    }

    public Map<String, List<CtDataEntity>> getChildEntities() {
        return childEntities;
    }

    public void setChildEntities(Map<String, List<CtDataEntity>> childEntities) {
        this.childEntities = childEntities;
    }

    public List<CtDataEntity> getChildEntity(String entryKey) {
        return childEntities.get(entryKey);
    }
}
