// Stand-in of the host platform: hands a list its rows page by page.
package kd.bos.mvc.list;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.standin.Meta;
import kd.bos.standin.Store;

public class ListDataProvider {
    private String entityId;

    /** Set by the list that uses this provider: the form whose rows it pages. */
    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    /** The stored rows of the list's form from startRowIndex, at most pageSize of them. */
    public DynamicObjectCollection getData(int startRowIndex, int pageSize) {
        List<DynamicObject> all = Store.find(entityId);
        int from = Math.min(startRowIndex, all.size());
        int to = Math.min(from + pageSize, all.size());
        return new DynamicObjectCollection(Meta.type(entityId), null, all.subList(from, to));
    }
}
