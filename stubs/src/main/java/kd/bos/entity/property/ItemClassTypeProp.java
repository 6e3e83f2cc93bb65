// Stand-in of the host platform: the field that names the basedata type an ItemClassProp refers to.
package kd.bos.entity.property;


public class ItemClassTypeProp extends ComboProp {
}
