// Stand-in of the host platform: flat queries over the current tenant's objects.
package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static boolean exists(String entityName, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters,
            String orderBys) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
