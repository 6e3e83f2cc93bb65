// Stand-in of the host platform: the parameter a list (or F7 lookup list) is opened with.
package kd.bos.list;

import kd.bos.form.FormShowParameter;

public class ListShowParameter extends FormShowParameter {

    private String billFormId;
    private boolean lookUp;
    private int f7Style;
    private boolean multiSelect;
    private boolean showTitle;
    private boolean hasRight;
    private boolean showUsed;
    private final ListFilterParameter listFilterParameter = new ListFilterParameter();

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    public void setLookUp(boolean lookUp) {
        this.lookUp = lookUp;
    }

    public void setF7Style(int f7Style) {
        this.f7Style = f7Style;
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public ListFilterParameter getListFilterParameter() {
        return listFilterParameter;
    }
}
