/*
 * Builds query filters and comma-joined column lists, and adjusts the list form opened from a
 * BeforeF7SelectEvent. The filter helpers return new QFilter objects each time. The F7 helpers,
 * through getFilter, cast the event's show parameter to ListShowParameter, so they only work when
 * that parameter is a list show parameter.
 */
package kd.scmc.iscc.report.util;

import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;

import org.apache.commons.lang3.StringUtils;

public class F7Utils {
	public static final String STAUTS = "status";
	public static final String ENABLE = "enable";
	private static final String BOS_LIST_F7 =  "bos_listf7";

	/**
	 * Matches records whose enable column equals the string "1".
	 */
	public static QFilter getEnableFilter() {
		return new QFilter(ENABLE, QCP.equals, "1");
	}
	
	public static QFilter getCommonStatusFilter() {
		// Both conditions must hold: status equals "C" and enable equals "1".
		QFilter fs = new QFilter(STAUTS, QCP.equals, "C");
		fs.and(ENABLE, QCP.equals, "1");
		return fs;
	}
	
	public static String getSelectCols(List<String> cols) {
		if (cols == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		int len = cols.size();
		// A comma goes before every element but the first, so ["id","name"] gives "id,name", an
		// empty list gives "" and a null list gives null.
		for (int i = 0; i < len; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(cols.get(i));
		}
		return sb.toString();
	}
	
	public static String getSelectCols(String... cols) {
		if (cols == null) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < cols.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append(cols[i]);
		}
		return sb.toString();
	}
	
	/**
	 * If either side is empty, the other is returned as is: ("id", "name") gives "id,name", (null,
	 * "name") gives "name", and null existing columns with null cols gives null.
	 */
	public static String appendSelectCols(String exsistCols, String... cols) {
		String selects = getSelectCols(cols);
		if (StringUtils.isEmpty(exsistCols)) {
			return selects;
		}
		if (StringUtils.isEmpty(selects)) {
			return exsistCols;
		}
		return exsistCols + "," + selects;
	}
	
	public static void addF7Filter(BeforeF7SelectEvent evt, QFilter qFilter) {
		getFilter(evt).setFilter(qFilter);
	}
	
	public static void addF7Filter(BeforeF7SelectEvent evt, List<QFilter> qFilters) {
		getFilter(evt).setQFilters(qFilters);
	}
	
	/**
	 * Switches the picker to the "bos_listf7" list form; the cast throws ClassCastException if the
	 * show parameter is not a ListShowParameter.
	 */
	public static void useNotTreeList(BeforeF7SelectEvent evt) {
		((ListShowParameter)evt.getFormShowParameter()).setFormId(BOS_LIST_F7);
	}
	
	public static ListFilterParameter getFilter(BeforeF7SelectEvent evt) {
		return ((ListShowParameter)evt.getFormShowParameter()).getListFilterParameter();
	}
}
