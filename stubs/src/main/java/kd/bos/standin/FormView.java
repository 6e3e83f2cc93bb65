// Stand-in of the host platform: an open form (its plug-ins, model and controls), the user's actions on it, and what it showed.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Button;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.TextEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;

/**
 * Controls come from the form's fields (basedata, mulbasedata: BasedataEdit, combo: ComboEdit, text: TextEdit, others: Control)
 * and from the form file's "controls" {key: "filtergrid" | "button"} for controls that are no field.
 * A KDException thrown by a plug-in during a user action is shown to the user: it is recorded in errors().
 */
public class FormView implements IFormView {
    protected final FormShowParameter showParameter;
    protected final String formId;
    protected final JSONObject form;
    protected FormModel model;
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, String> cache = new HashMap<>();
    private FormView parent;
    private final List<String> tips = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private final List<String> updated = new ArrayList<>();
    private final List<FormShowParameter> dialogs = new ArrayList<>();
    private final List<Confirm> confirms = new ArrayList<>();
    private final Map<String, Map<String, Object>> controlMetadata = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private Object returnData;
    private boolean closed;

    /** A confirm the form showed and the user has not answered yet. */
    public static final class Confirm {
        public final String message;
        public final ConfirmCallBackListener listener;
        public final String customValue;

        Confirm(String message, ConfirmCallBackListener listener, String customValue) {
            this.message = message;
            this.listener = listener;
            this.customValue = customValue;
        }
    }

    /** The operation a form's events are fired for. */
    static final class Operate extends AbstractOperate {
        Operate(String operateKey) {
            super(operateKey);
        }
    }

    public FormView(FormShowParameter showParameter) {
        this.showParameter = showParameter;
        this.formId = showParameter.getFormId();
        this.form = Meta.form(formId);
    }

    void setParent(FormView parent) {
        this.parent = parent;
    }

    /** Opens the form: a new data entity (pk null) or the stored one; fires the host's opening events. */
    public FormView open(Object pk) {
        DynamicObject data = pk == null ? Store.newObject(formId) : Store.load(formId, pk);
        if (data == null) {
            throw new KDBizException("The data of " + formId + " " + pk + " does not exist.");
        }
        model = new FormModel(Meta.type(formId), data, this::changed);
        createPlugins("plugins");
        EventObject e = new EventObject(this);
        for (AbstractFormPlugin p : plugins) {
            p.registerListener(e);
        }
        if (pk == null) {
            for (AbstractFormPlugin p : plugins) {
                p.afterCreateNewData(e);
            }
        }
        for (AbstractFormPlugin p : plugins) {
            p.beforeBindData(e);
        }
        for (AbstractFormPlugin p : plugins) {
            p.afterBindData(e);
        }
        return this;
    }

    /** Creates the plug-ins the form file lists under this key and hands each the view. */
    protected void createPlugins(String key) {
        for (String cls : Meta.strings(form, key)) {
            AbstractFormPlugin p = Operations.create(cls);
            p.setView(this);
            plugins.add(p);
        }
    }

    private void changed(PropertyChangedArgs args) {
        for (AbstractFormPlugin p : plugins) {
            p.propertyChanged(args);
        }
    }

    /** Runs a user action; a KDException it ends in is shown to the user. False when it ended so. */
    protected boolean act(Runnable action) {
        try {
            action.run();
            return true;
        } catch (KDException e) {
            errors.add(e.getMessage());
            return false;
        }
    }

    // ---- what the plug-ins call

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return new IPageCache() {
            @Override
            public String get(String key) {
                return cache.get(key);
            }

            @Override
            public void put(String key, String value) {
                cache.put(key, value);
            }
        };
    }

    @Override
    public String getEntityId() {
        return formId;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return showParameter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        Control c = controls.get(key);
        if (c == null) {
            c = createControl(key);
            if (c != null) {
                controls.put(key, c);
            }
        }
        return (T) c;
    }

    /** The kind the form file's "controls" gives this key, or null. */
    protected String declared(String key) {
        JSONObject controls = form.getJSONObject("controls");
        return controls == null ? null : controls.getString(key);
    }

    /** The control of this key, or null when the form has none. */
    protected Control createControl(String key) {
        String kind = declared(key);
        if ("filtergrid".equals(kind)) {
            return new FilterGrid(key);
        }
        if ("button".equals(kind)) {
            return new Button(key);
        }
        IDataEntityProperty p = model == null ? null : model.getDataEntityType().findProperty(key);
        if (p instanceof BasedataProp || p instanceof MulBasedataProp) {
            return new BasedataEdit(key);
        }
        if (p instanceof ComboProp) {
            return new ComboEdit(key);
        }
        if (p instanceof TextProp) {
            return new TextEdit(key);
        }
        return p == null ? null : new Control(key);
    }

    @Override
    public void updateView() {
        updated.add("");
    }

    @Override
    public void updateView(String key) {
        updated.add(key);
    }

    @Override
    public void updateView(String key, int rowIndex) {
        updateView(key);
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> props) {
        controlMetadata.computeIfAbsent(key, k -> new HashMap<>()).putAll(props);
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setEnable(Boolean enable, int rowIndex, String... keys) {
        for (String key : keys) {
            enabled.put(key + "@" + rowIndex, enable);
        }
    }

    @Override
    public void showTipNotification(String message) {
        tips.add(message);
    }

    @Override
    public void showForm(FormShowParameter parameter) {
        dialogs.add(parameter);
    }

    @Override
    public void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
            ConfirmCallBackListener callBackListener, Map<Integer, String> btnNameMaps, String customValue) {
        confirms.add(new Confirm(message, callBackListener, customValue));
    }

    @Override
    public void invokeOperation(String operateKey) {
        operate(operateKey);
    }

    @Override
    public void returnDataToParent(Object returnData) {
        this.returnData = returnData;
    }

    /** Closes the form; the plug-in named in its CloseCallBack hears it with the data returned. */
    @Override
    public void close() {
        closed = true;
        CloseCallBack cb = showParameter.getCloseCallBack();
        if (cb != null) {
            ClosedCallBackEvent evt = new ClosedCallBackEvent(this, cb.getActionId(), returnData);
            (parent != null ? parent : this).act(() -> cb.getPlugin().closedCallBack(evt));
        }
    }

    // ---- what the user does

    /** The user enters a value in a head field. */
    public void setValue(String key, Object value) {
        act(() -> model.setValue(key, value));
    }

    /** The user enters a value in a row of an entry (the row gets the focus). */
    public void setValue(String key, Object value, int row) {
        act(() -> {
            model.focus(key, row);
            model.setValue(key, value, row);
        });
    }

    /** The user clicks a control: its click listeners hear it. */
    public void click(String key) {
        Control control = getControl(key);
        act(() -> {
            for (ClickListener l : new ArrayList<>(control.getClickListeners())) {
                l.click(new EventObject(control));
            }
        });
    }

    /** The user clicks a toolbar or menu item. */
    public void itemClick(String itemKey) {
        act(() -> {
            for (AbstractFormPlugin p : plugins) {
                p.itemClick(new ItemClickEvent(this, itemKey));
            }
        });
    }

    /** The user opens the list of a basedata field in a head field. */
    public ListShowParameter f7(String key) {
        return f7(key, 0);
    }

    /** The user opens the list of a basedata field; null when a listener cancelled it, else the list shown. */
    public ListShowParameter f7(String key, int row) {
        IDataEntityProperty p = model.getDataEntityType().findProperty(key);
        BasedataEdit edit = getControl(key);
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(p instanceof MulBasedataProp ? ((MulBasedataProp) p).getBaseEntityId()
                : ((BasedataProp) p).getBaseEntityId());
        list.setParentFormId(formId);
        list.setLookUp(true);
        BeforeF7SelectEvent e = new BeforeF7SelectEvent(edit, p, row, list);
        boolean done = act(() -> {
            model.focus(key, row);
            for (BeforeF7SelectListener l : edit.getBeforeF7SelectListeners()) {
                l.beforeF7Select(e);
            }
        });
        if (!done || e.isCancel()) {
            return null;
        }
        dialogs.add(list);
        return list;
    }

    /**
     * The user runs an operation (or a plug-in invokes it): beforeDoOperation (may cancel), the operation on the
     * form's data, its errors shown, afterDoOperation. Null when cancelled or when the operation runs nothing.
     */
    public OperationResult operate(String key) {
        Operate op = new Operate(key);
        OperationResult[] result = new OperationResult[1];
        act(() -> {
            BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(op, selectedRows());
            for (AbstractFormPlugin p : plugins) {
                p.beforeDoOperation(before);
            }
            if (before.isCancel()) {
                return;
            }
            result[0] = execute(key);
            if (result[0] != null && !result[0].isSuccess()) {
                for (OperateErrorInfo info : result[0].getAllErrorOrValidateInfo()) {
                    errors.add(info.getMessage());
                }
            }
            AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(op, key);
            for (AbstractFormPlugin p : plugins) {
                p.afterDoOperation(after);
            }
        });
        return result[0];
    }

    /** The rows an operation carries: none on a form. */
    protected ListSelectedRowCollection selectedRows() {
        return new ListSelectedRowCollection();
    }

    /**
     * Runs the operation of the form's metadata on the model's data; afterwards (and on "refresh") the form shows
     * the data as stored.
     */
    protected OperationResult execute(String key) {
        if ("refresh".equals(key) && Meta.operation(formId, key) == null) {
            reload();
            updateView();
            return null;
        }
        OperationResult result = Operations.run(key, formId, new DynamicObject[] {model.getDataEntity()},
                OperateOption.create());
        if (result.isSuccess()) {
            reload();
        }
        return result;
    }

    private void reload() {
        DynamicObject stored = Store.load(formId, model.getDataEntity().getPkValue());
        if (stored != null) {
            model.setDataEntity(stored);
        }
    }

    /** The user answers the confirm shown last: its listener's plug-in hears the answer. */
    public void answer(MessageBoxResult result) {
        Confirm c = confirms.remove(confirms.size() - 1);
        MessageBoxClosedEvent evt = new MessageBoxClosedEvent(this, c.listener.getCallBackId(), result, c.customValue);
        act(() -> c.listener.getPlugin().confirmCallBack(evt));
    }

    // ---- what the form showed

    public List<String> tips() {
        return tips;
    }

    /** Messages of exceptions and of failed operations shown to the user. */
    public List<String> errors() {
        return errors;
    }

    /** Keys of the controls redrawn, in order ("" for the whole form). */
    public List<String> updated() {
        return updated;
    }

    public List<FormShowParameter> dialogs() {
        return dialogs;
    }

    /** Confirms shown and not yet answered. */
    public List<Confirm> confirms() {
        return confirms;
    }

    public Map<String, Object> controlMetadata(String key) {
        return controlMetadata.get(key);
    }

    /** Whether a control is enabled (key, or key@row for an entry cell); enabled unless set otherwise. */
    public boolean isEnabled(String key) {
        return !Boolean.FALSE.equals(enabled.get(key));
    }

    public boolean isClosed() {
        return closed;
    }
}
