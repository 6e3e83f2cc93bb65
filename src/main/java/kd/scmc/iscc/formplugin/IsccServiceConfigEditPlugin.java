/*
 * Edits a collaboration scheme. Picking a bill object fills the "billoperation" combo with that
 * entity's entity-type operations and gives the filter grid that entity's columns. On load, the
 * saved filter JSON in "filter_value_tag" is restored into the grid, and "group" is locked for
 * records read from the database. On save, the grid's condition is written back as JSON, the entry
 * rows are rebuilt to match the chosen operations, and "group" is locked. Changing the bill object
 * clears the filter condition and the chosen operations.
 */
package kd.scmc.iscc.formplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.operate.OperationTypeCache;
import kd.bos.exception.KDBizException;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.util.StringUtils;

/**
 * 协同方案表单插件
 * 
 *
 */
public class IsccServiceConfigEditPlugin extends AbstractBillPlugIn {

    private static final String BILL_OBJECT = "billobject";

    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * Only used to refresh the view after "filter_value_tag" is written.
     */
    private static final String FILTER_VALUE = "filter_value";

    /**
     * Key of the filter grid control that holds the bill filter condition.
     */
    private static final String BILL_FILTER = "bill_filter";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(new String[] {BILL_OBJECT});
    }

    /**
     * 按所选单据操作同步分录行：删除未选操作的行，补充新选操作的行
     */
    private void syncEntryRows() {
        IDataModel model = getModel();
        DynamicObject entity = getModel().getDataEntity(true);
        // The combo value is a comma-separated list of operation keys; an empty value throws and
        // stops the sync.
        String opValue = (String) model.getValue("billoperation");
        if (StringUtils.isEmpty(opValue)) {
            throw new KDBizException(ResManager.loadKDString("单据操作不能为空。", "IsccServiceConfigEditPlugin_0",
                    "scmc-iscc-form"));
        }
        // Empty pieces are skipped. For example, ",save,submit," splits to ["", "save", "submit"]
        // (String.split drops trailing empties), and the list becomes [save, submit].
        String[] opValues = opValue.split(",");
        // The string length is only a capacity hint, not the number of keys.
        List<String> opValList = new ArrayList<>(opValue.length());
        for (String value : opValues) {
            if (StringUtils.isNotEmpty(value)) {
                opValList.add(value);
            }
        }
        DynamicObjectCollection entryRows = entity.getDynamicObjectCollection(ENTRY_ENTITY);
        // Rows are walked from the end so that removing row i does not shift rows not yet visited.
        // Each kept row consumes one matching key, so a second row with the same operation is
        // deleted. Example: rows [save, audit, save] with chosen [save, submit]: index 2 is kept,
        // index 1 is deleted, index 0 is deleted because "save" is used up, and "submit" is
        // appended.
        for (int i = entryRows.size() - 1; i >= 0; i--) {
            String opKey = entryRows.get(i).getString("operation");
            if (!opValList.remove(opKey)) {
                entryRows.remove(i);
            }
        }
        if (!opValList.isEmpty()) {
            // New rows are built from the entry type registered under "entryentity", and only
            // their operation field is set.
            EntryType entryType = (EntryType) getModel().getDataEntityType().getAllEntities().get(ENTRY_ENTITY);
            for (String opKey : opValList) {
                DynamicObject entryRow = new DynamicObject(entryType);
                entryRow.set("operation", opKey);
                entryRows.add(entryRow);
            }
        }
        getView().updateView(ENTRY_ENTITY);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // Passing false keeps the grid value, because initRequestFilters sets the saved condition
        // right afterwards; the columns must be in place before that value is restored.
        updateRequestFilterCols(false);
        updateBillOp();
        initRequestFilters();
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // Only records loaded from the database lock "group" on display; new records lock it when
        // saved.
        boolean isDb = getModel().getDataEntity().getDataEntityState().getFromDatabase();
        if (isDb) {
            getView().setEnable(Boolean.FALSE, new String[] {"group"});
        }
    }

    protected void setFilterGrid(String gridKey, FilterCondition condition) {
        FilterGrid reserveFilter = (FilterGrid) getControl(gridKey);
        reserveFilter.SetValue(condition);
    }

    /**
     * 根据已保存的过滤条件初始化单据过滤控件
     */
    private void initRequestFilters() {
        String reserveFsStr = getModel().getDataEntity().getString("filter_value_tag");
        FilterCondition condition;
        // A blank saved tag gives an empty condition, so the grid always receives a value.
        if (org.apache.commons.lang3.StringUtils.isBlank(reserveFsStr)) {
            condition = new FilterCondition();
        } else {
            condition = SerializationUtils.fromJsonString(reserveFsStr, FilterCondition.class);
        }
        setFilterGrid(BILL_FILTER, condition);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        String key = ((AbstractOperate) e.getSource()).getOperateKey();
        switch (key) {
            case "save":
                // The filter is stored before syncEntryRows, which throws when no operation is
                // chosen, so the "group" lock below is reached only when one is.
                beforeSave();
                syncEntryRows();
                getView().setEnable(Boolean.FALSE, new String[] {"group"});
                break;
            default:
                break;
        }
    }

    private void beforeSave() {
        IDataModel model = getModel();
        String requestFilter = getRequestFilterStr();
        // The value is null when the grid control cannot be found.
        model.setValue("filter_value_tag", requestFilter);
        getView().updateView(FILTER_VALUE);
    }

    private String getRequestFilterStr() {
        return getFilterGridCondition(BILL_FILTER);
    }

    /**
     * 获取过滤控件的过滤条件json串
     * 
     * @param filterName 过滤控件标识
     * @return 过滤条件json串，控件不存在时返回null
     */
    private String getFilterGridCondition(String filterName) {
        FilterGrid grid = (FilterGrid) getControl(filterName);
        if (grid == null) {
            return null;
        }
        FilterCondition condition = grid.getFilterGridState().getFilterCondition();
        String jsonStr = SerializationUtils.toJsonString(condition);
        return jsonStr;
    }

    /**
     * 按所选单据更新过滤控件的可选字段
     * 
     * @param changed 是否清空已有过滤条件
     */
    private void updateRequestFilterCols(boolean changed) {
        MainEntityType entityType = getRequireBillMainEntityType();
        FilterGrid filterGrid = (FilterGrid) getView().getControl(BILL_FILTER);
        // With no bill object, the grid is emptied and loses all columns.
        if (entityType == null) {
            filterGrid.SetValue(new FilterCondition());
            filterGrid.setFilterColumns(Collections.emptyList());
        } else {
            // A real change of bill object discards the conditions built on the previous entity's
            // columns.
            if (changed) {
                filterGrid.SetValue(new FilterCondition());
            }
            EntityTypeUtil helper = new EntityTypeUtil();
            List<Map<String, Object>> cols = helper.getFilterColumns(entityType, true);
            filterGrid.setEntityNumber(entityType.getName());
            filterGrid.setFilterColumns(cols);
        }
        getView().updateView(BILL_FILTER);
    }

    /**
     * 获取所选单据的元数据，未选单据时返回null
     * 
     * @return 单据主实体类型
     */
    private MainEntityType getRequireBillMainEntityType() {
        IDataModel model = getModel();
        DynamicObject requireBill = model.getDataEntity().getDynamicObject(BILL_OBJECT);
        if (requireBill == null) {
            return null;
        }
        // The entity key comes from the selected object's "number" field, while updateBillOp uses
        // its primary key value.
        String metaDataNo = requireBill.getString("number");
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(metaDataNo);
        return mainEntityType;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        ChangeData[] valueSet = e.getChangeSet();
        // Only the first entry of the change set is looked at.
        Object newValue = valueSet[0].getNewValue();
        Object oldValue = valueSet[0].getOldValue();
        switch (key) {
            case BILL_OBJECT:
                updateRequestFilterCols(true);
                updateBillOp();
                // Called after updateBillOp, so the combo items are replaced first and the chosen
                // value is then cleared.
                clearBillOp(newValue, oldValue);
                break;
            default:
                break;
        }
    }

    private void clearBillOp(Object newValue, Object oldValue) {
        IDataModel model = getModel();
        // The chosen operations are cleared when the new bill object is null or differs from the
        // old one; re-selecting an equal object keeps them.
        if (newValue == null || !newValue.equals(oldValue)) {
            model.setValue("billoperation", null);
        }
    }

    /**
     * 以所选单据的实体操作填充单据操作下拉项
     */
    private void updateBillOp() {
        DynamicObject objectType = (DynamicObject) getModel().getValue(BILL_OBJECT);
        // With no bill object, the combo keeps whatever items it had.
        if (objectType != null) {
            String entityNumber = (String) objectType.getPkValue();
            List<Map<String, Object>> ops = EntityMetadataCache.getDataEntityOperate(entityNumber);
            List<ComboItem> comboItems = new ArrayList<>(16);
            for (Map<String, Object> op : ops) {
                String opTypeId = (String) op.get("type");
                // Only operations whose type id is an entity operation are offered.
                if (OperationTypeCache.isEntityOperation(opTypeId)) {
                    String opKey = (String) op.get("key");
                    Map<String, String> mapLocaleString = (Map<String, String>) op.get("name");
                    String opName = opKey;
                    if (mapLocaleString != null) {
                        // The label is "name(key)", for example "Save(save)"; an operation without
                        // a name map is shown by its key alone.
                        opName = LocaleString.fromMap(mapLocaleString).toString() + "(" + opKey + ")";
                    }
                    ComboItem comboItem = new ComboItem(new LocaleString(opName), opKey);
                    comboItems.add(comboItem);
                }
            }
            ComboEdit comboEdit = (ComboEdit) getControl("billoperation");
            // The combo's item list is replaced as a whole.
            comboEdit.setComboItems(comboItems);
        }
    }
}
