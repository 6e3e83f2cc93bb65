// Stand-in of the host platform: a field of a form.
package kd.bos.entity.property;


public class FieldProp extends kd.bos.dataentity.metadata.dynamicobject.DynamicProperty {
}
