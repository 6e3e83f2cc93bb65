/*
 * Row filter that keeps a row when any listed column holds a non-null quantity other than zero, so
 * rows whose listed quantities are all null or zero drop out.
 */
package kd.scmc.iscc.report.func;

import java.math.BigDecimal;

import kd.bos.algox.FilterFunction;
import kd.bos.algox.RowX;

public class ZeroQtyFilterFunc extends FilterFunction {
	
	private static final long serialVersionUID = -3310090074711333528L;
	
	private int[] qtyIdxs;

	public ZeroQtyFilterFunc(int[] qtyIdxs) {
		this.qtyIdxs = qtyIdxs;
	}

	@Override
	public boolean test(RowX row) {
		boolean isShow = false;
		for(int i : qtyIdxs) {
			BigDecimal qty = row.getBigDecimal(i);
			// compareTo ignores scale, so 0.00 counts as zero; with an empty index array the loop
			// never runs and the row is rejected.
			isShow = qty == null ? false : qty.compareTo(BigDecimal.ZERO) != 0;
			if(isShow) {
				return isShow;
			}
		}
		return isShow;
	}


	
	
	
}
