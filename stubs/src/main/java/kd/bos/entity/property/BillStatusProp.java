// Stand-in of the host platform: the bill status field.
package kd.bos.entity.property;


public class BillStatusProp extends ComboProp {
}
