/*
 * Static helpers for report forms. They check a required field and show a tip when it is empty,
 * and collect base-data ids from collections whose rows hold an fbasedataid object. They also
 * truncate dates to midnight with optional offsets, build half-open time filters, map a
 * display-type code to property names, and read a field's localized label.
 */
package kd.scmc.iscc.report.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.report.IReportView;
import kd.bos.util.CollectionUtils;

public class RptUtil {
	public static final String F_BASEDATAID = "fbasedataid";

	public static boolean isNull(IReportView view, String colName) {
		IDataModel model = view.getModel();
		Object value = model.getValue(colName);
		// Empty means null or an empty DynamicObjectCollection; an empty string does not count.
		// When the field is empty, a tip naming the field's label is shown and true is returned so
		// the caller can stop.
		boolean isNull = value == null || (value instanceof DynamicObjectCollection
				&& CollectionUtils.isEmpty((DynamicObjectCollection) value));
		if (isNull) {
			String collName = getColDisplayName(model, colName);
			String msg = ResManager.loadResFormat("“%1”不能为空。", "ReportUtil_0", "scmc-iscc-form", collName);
			view.showTipNotification(msg);
		}

		return isNull;
	}

	private static <T> List<T> getBaseDataIds(IReportView view, String col) {
		// Reads the collection stored under col on the model's data entity; each row's fbasedataid
		// object supplies one primary key.
		DynamicObjectCollection rows = view.getModel().getDataEntity(true).getDynamicObjectCollection(col);
		return getBaseDataIds(rows);
	}

	public static <T> List<T> getBaseDataIds(DynamicObjectCollection rows) {
		List<T> ids = new ArrayList<T>(20);
		if (rows != null) {
			for (DynamicObject row : rows) {
				// Unchecked cast: the key type is whatever the base data uses, and
				// getBaseDataLongIds assumes it is Long. A row whose fbasedataid is null throws
				// NullPointerException.
				ids.add((T) row.getDynamicObject(F_BASEDATAID).getPkValue());
			}
		}
		return ids;
	}

	public static List<Long> getBaseDataLongIds(IReportView view, String col) {
		return getBaseDataIds(view, col);
	}

	/**
	 * 去除date的时分秒
	 */
	public static Date getShortDate(Date date) {
		return shortDate(date).getTime();
	}

	private static Calendar shortDate(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Clears hour, minute, second and millisecond in the default time zone, so 14:35:20.123
		// becomes 00:00:00.000 on the same day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	public static Date getShortDate(Date date, int addDays) {
		return getShortDate(date, Calendar.DATE, addDays);
	}

	public static Date getShortDate(Date date, int addType, int addDays) {
		Calendar calendar = shortDate(date);
		// The shift is applied after truncation: getShortDate(d, 1) gives midnight of the next
		// day, and a negative count moves back.
		calendar.add(addType, addDays);
		return calendar.getTime();
	}

	public static QFilter buildBizTimeFs(String bizTimeCol, Date from, Date to) {
		// From is inclusive and to is exclusive, so midnight to the next midnight covers exactly
		// one day.
		return new QFilter(bizTimeCol, QCP.large_equals, from).and(bizTimeCol, QCP.less_than, to);
	}

	/**
	 * 1:名称
	 * 2:编码
	 * 3:名称+编码
	 * 4:编码+名称
	 */
	public static String getDisplayProp(String type) {
		// Null and unknown codes both fall back to "name"; codes 3 and 4 give two comma-separated
		// properties, which callers join after a column prefix.
		type = type == null ? "1" : type;
		switch (type) {
			case "1":
				return "name";
			case "2":
				return "number";
			case "3":
				return "name,number";
			case "4":
				return "number,name";
			default:
				return "name";
		}
	}

	public static String getColDisplayName(IDataModel model, String colName) {
		MainEntityType type = model.getDataEntityType();
		DynamicProperty property = type.getProperty(colName);

		return property == null ? "null" : property.getDisplayName().getLocaleValue();
	}

}
