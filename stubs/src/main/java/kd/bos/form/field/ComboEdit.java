// Stand-in of the host platform: a combo field control and the items it offers.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.ISuportClick;

public class ComboEdit extends Control implements ISuportClick {

    private List<ComboItem> comboItems = new ArrayList<>();

    public ComboEdit(String key) {
        super(key);
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems == null ? new ArrayList<ComboItem>() : comboItems;
    }

    public List<ComboItem> getComboItems() {
        return comboItems;
    }
}
