// Stand-in of the host platform: a row filter; rows for which test is false are dropped.
package kd.bos.algox;

import java.io.Serializable;

public abstract class FilterFunction implements Serializable {

    private static final long serialVersionUID = 1L;

    public abstract boolean test(RowX row);
}
