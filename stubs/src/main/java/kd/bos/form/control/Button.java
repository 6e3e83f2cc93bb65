// Stand-in of the host platform: a button.
package kd.bos.form.control;

import kd.bos.form.control.events.ISuportClick;

public class Button extends Control implements ISuportClick {

    public Button(String key) {
        super(key);
    }
}
