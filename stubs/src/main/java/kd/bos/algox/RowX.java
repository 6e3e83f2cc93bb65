// Stand-in of the host platform: one row handed to an algox function, read by column index.
package kd.bos.algox;

import java.math.BigDecimal;

public interface RowX {

    BigDecimal getBigDecimal(int index);
}
