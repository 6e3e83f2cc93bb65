// Stand-in of the host platform: a long integer field.
package kd.bos.entity.property;


public class BigIntProp extends FieldProp {
    public BigIntProp() {
        setPropertyType(Long.class);
        setDefaultValue(0L);
    }
}
