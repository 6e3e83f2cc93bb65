// Stand-in of the host platform: a text field control.
package kd.bos.form.field;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ISuportClick;

public class TextEdit extends Control implements ISuportClick {

    public TextEdit(String key) {
        super(key);
    }
}
