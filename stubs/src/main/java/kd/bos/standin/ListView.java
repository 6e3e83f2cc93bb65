// Stand-in of the host platform: the open list of a form (its list plug-ins, its rows by page, the rows the user selected).
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;

public class ListView extends FormView {
    private ListDataProvider provider;
    private final List<Object> selected = new ArrayList<>();
    private int refreshed;

    public ListView(FormShowParameter showParameter) {
        super(showParameter);
    }

    /** Opens the list: its plug-ins hear registerListener and beforeCreateListDataProvider. */
    public ListView open() {
        createPlugins("listplugins");
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin p : plugins) {
            p.registerListener(e);
        }
        BeforeCreateListDataProviderArgs args = new BeforeCreateListDataProviderArgs(this);
        for (AbstractFormPlugin p : plugins) {
            if (p instanceof AbstractListPlugin) {
                ((AbstractListPlugin) p).beforeCreateListDataProvider(args);
            }
        }
        provider = args.getListDataProvider() != null ? args.getListDataProvider() : new ListDataProvider();
        provider.setEntityId(formId);
        return this;
    }

    /** One page of the list's rows, as the provider hands it. */
    public DynamicObjectCollection getData(int start, int limit) {
        return provider.getData(start, limit);
    }

    /** The user selects these rows (by primary key). */
    public void select(Object... pks) {
        selected.clear();
        for (Object pk : pks) {
            selected.add(pk);
        }
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        ListSelectedRowCollection rows = new ListSelectedRowCollection();
        for (Object pk : selected) {
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(pk);
            rows.add(row);
        }
        return rows;
    }

    /** "refresh" reloads the list; other operations run on the selected rows. */
    @Override
    protected OperationResult execute(String key) {
        if ("refresh".equals(key) && Meta.operation(formId, key) == null) {
            refreshed++;
            return null;
        }
        return Operations.run(key, formId, Operations.load(formId, selected.toArray()), OperateOption.create());
    }

    /** How often the list was refreshed. */
    public int refreshCount() {
        return refreshed;
    }
}
