/*
 * A dialog for editing multi-line text in the content field. The field is prefilled from the
 * caller's params custom parameter, with commas turned into line breaks. Clicking OK sends the
 * text back to the parent view and closes the dialog.
 */
package kd.scmc.iscc.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;

public class MultiTextDialogPlugin extends AbstractFormPlugin {

	@Override
	public void registerListener(EventObject e) 
	{
		super.registerListener(e);
		// Only btnok is registered, so click below is only raised for that button.
		this.addClickListeners(new String[] { "btnok" });
	}

	@Override
	public void click(EventObject evt) 
	{
		super.click(evt);
		// The cast relies on the registered control being a Button.
		Button btn=(Button) evt.getSource();
		String key =btn.getKey();
		if("btnok".equalsIgnoreCase(key)) 
		{
			Object value = this.getModel().getValue("content");
			Map<String, Object> returnData = new HashMap<String, Object>();
			// The text is returned with its line breaks; commas are not restored.
			returnData.put("content", value);
			returnData.put("operateType", key);
			this.getView().returnDataToParent(returnData);
			this.getView().close();
		}
	}

	@Override
	public void afterBindData(EventObject e) 
	{ 
		super.afterBindData(e);
		HashMap<String, Object> prop = new HashMap<String, Object>(1);
		HashMap<String, Integer> editor = new HashMap<String, Integer>(1);
		// Raises the content editor's maximum length to 2000 characters.
		editor.put("maxlength", 2000);
		prop.put("item", editor);
		this.getView().updateControlMetadata("content", prop);
	}

	@Override
	public void afterCreateNewData(EventObject e) 
	{
		super.afterCreateNewData(e);
		Object value = this.getView().getFormShowParameter().getCustomParam("params");
		value=this.convertArrayToMultiValue(value);
		this.getModel().setValue("content", value);
	}

	private Object convertArrayToMultiValue(Object value)
	{
		// A null or blank parameter leaves the field empty.
		if (value == null || "".equals(value.toString().trim())) 
		{
			return null;
		}
		// For example, "a,b," becomes "a", a newline, "b" and a newline; the trim then removes
		// that last newline.
		String str = value.toString().replaceAll(",", "\n");
		str = str.trim();
		return str;
	}

}
