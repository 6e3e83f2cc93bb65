/*
 * Registers a form plugin as a listener on its own named controls, and reads operation keys and
 * field labels from framework events and the data model. Both listener helpers require the
 * listener object to be an AbstractFormPlugin. That same object is used to look up each control by
 * name and is then registered on it, so the plugin and the form must match.
 */
package kd.scmc.iscc.report.util;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ISuportClick;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;

public class FormUtils {

	/**
	 * 为F7注册事件回调
	 */
	public static void addF7Listener(BeforeF7SelectListener form, String... f7Name) {
		// Anything else is rejected with a KDBizException whose localized message names the plugin
		// class.
		if (!(form instanceof AbstractFormPlugin)) {
			throw new KDBizException(
					String.format(ResManager.loadKDString("%1$s插件不是kd.bos.form.plugin.AbstractFormPlugin子类，不能使用FormUtils.addF7Listener", "FormUtils_0", "scmc-im-common"), form.getClass().getSimpleName()));
		}

		AbstractFormPlugin loaclForm = (AbstractFormPlugin) form;
		BasedataEdit f7 = null;
		int len = f7Name.length;
		for (int i = 0; i < len; i++) {
			// A missing control (null) is skipped, but a control that exists and is not a
			// BasedataEdit makes this cast throw ClassCastException.
			f7 = (BasedataEdit) loaclForm.getControl(f7Name[i]);
			if (f7 != null) {
				f7.addBeforeF7SelectListener(form);
			}
		}
	}

	public static void addClickListener(ClickListener form, String... f7Name) {
		if (!(form instanceof AbstractFormPlugin)) {
			throw new KDBizException(
					String.format(ResManager.loadKDString("%1$s插件不是kd.bos.form.plugin.AbstractFormPlugin子类，不能使用FormUtils.addClickListener", "FormUtils_1", "scmc-im-common"), form.getClass().getSimpleName()));
		}

		AbstractFormPlugin loaclForm = (AbstractFormPlugin) form;
		Control control = null;
		int len = f7Name.length;
		for (int i = 0; i < len; i++) {
			control = loaclForm.getControl(f7Name[i]);
			// Unlike addF7Listener, missing controls and controls without click support are both
			// skipped silently, because instanceof is false for null.
			if (control instanceof ISuportClick) {
				((ISuportClick) control).addClickListener(form);
			}
		}
	}

	/**
	 * 获取操作名
	 */
	public static String getOpKey(BeforeDoOperationEventArgs e) {
		// Assumes the event source is an AbstractOperate, otherwise the cast throws; the After
		// overload below relies on the same assumption.
		return ((AbstractOperate) e.getSource()).getOperateKey();
	}

	public static String getOpKey(AfterDoOperationEventArgs e) {
		return ((AbstractOperate) e.getSource()).getOperateKey();
	}

	public static String getColDisplayName(IDataModel model, String colName) {
		MainEntityType type = model.getDataEntityType();
		DynamicProperty property = type.getProperty(colName);

		// An unknown column gives the literal text "null" rather than a null reference; otherwise
		// it gives the field's label in the current locale.
		return property == null ? "null" : property.getDisplayName().getLocaleValue();
	}
}
