// Stand-in of the host platform: a property that holds another DynamicObject (a reference).
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicComplexProperty extends DynamicProperty {
    public DynamicComplexProperty() {
        setPropertyType(DynamicObject.class);
    }
}
