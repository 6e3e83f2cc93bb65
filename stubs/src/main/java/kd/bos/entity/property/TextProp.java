// Stand-in of the host platform: a text field.
package kd.bos.entity.property;


public class TextProp extends FieldProp {
    public TextProp() {
        setPropertyType(String.class);
        setDefaultValue("");
    }
}
