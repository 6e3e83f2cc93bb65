// Stand-in of the host platform: a flex (auxiliary dimensions) field.
package kd.bos.entity.property;


public class FlexProp extends FieldProp {
}
