// Stand-in of the host platform: deletes the objects of an entity that match a filter.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.Store;

public class DeleteServiceHelper {
    public static int delete(String entityNumber, QFilter[] filters) {
        int n = 0;
        for (DynamicObject obj : Store.find(entityNumber, filters)) {
            Store.delete(entityNumber, obj.getPkValue());
            n++;
        }
        return n;
    }
}
