// Stand-in of the host platform: a basedata field whose basedata type is chosen by an ItemClassTypeProp.
package kd.bos.entity.property;

public class ItemClassProp extends BasedataProp {
}
