// Stand-in of the host platform: opens forms and lists from their metadata, as the user asks for them.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

public final class Forms {
    private Forms() {
    }

    /** Opens a form on new data. */
    public static FormView create(String formId) {
        return new FormView(parameter(formId)).open(null);
    }

    /** Opens a form on the stored data with this primary key. */
    public static FormView edit(String formId, Object pk) {
        return new FormView(parameter(formId)).open(pk);
    }

    /** Opens the form a parent asked for with showForm (new data); closing it calls back the parent. */
    public static FormView show(FormView parent, FormShowParameter parameter) {
        FormView child = new FormView(parameter);
        child.setParent(parent);
        return child.open(null);
    }

    /** Opens the list of a form with its list plug-ins. */
    public static ListView list(String formId) {
        return new ListView(parameter(formId)).open();
    }

    /** The rows an F7 list would offer: the stored rows of its form that pass its filters. */
    public static List<DynamicObject> lookUp(ListShowParameter list) {
        List<QFilter> filters = new ArrayList<>(list.getListFilterParameter().getQFilters());
        if (list.getListFilterParameter().getFilter() != null) {
            filters.add(list.getListFilterParameter().getFilter());
        }
        return Store.find(list.getBillFormId(), filters.toArray(new QFilter[0]));
    }

    private static FormShowParameter parameter(String formId) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId(formId);
        return p;
    }
}
