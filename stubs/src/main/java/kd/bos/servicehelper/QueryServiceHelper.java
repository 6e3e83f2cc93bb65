// Stand-in of the host platform: flat queries over the current tenant's objects.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.standin.MemDataSet;
import kd.bos.standin.Query;
import kd.bos.standin.Store;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return new Query(entityName, selectFields).collection(filters, null);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        return !Store.find(entityName, filters).isEmpty();
    }

    /**
     * algoKey is ignored in this stub; the platform uses it to label the query's DataSet.
     */
    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        Query query = new Query(entityName, selectFields);
        return new MemDataSet(query.names(), query.rows(filters, orderBys));
    }
}
