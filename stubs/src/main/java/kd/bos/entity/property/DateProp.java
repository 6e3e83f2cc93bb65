// Stand-in of the host platform: a date (or date and time) field.
package kd.bos.entity.property;

import java.util.Date;

public class DateProp extends FieldProp {
    public DateProp() {
        setPropertyType(Date.class);
    }
}
