// Stand-in of the host platform: loads and creates business objects of the current tenant.
package kd.bos.servicehelper;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {
    public static DynamicObject newDynamicObject(String entityName) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DynamicObject loadSingle(String entityName, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DynamicObject loadSingle(String entityName, String selectProperties, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DynamicObject loadSingle(Object pk, DynamicObjectType type) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
