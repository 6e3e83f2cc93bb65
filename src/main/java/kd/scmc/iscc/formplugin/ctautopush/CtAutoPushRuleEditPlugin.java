/*
 * Drives the edit form of an auto-push rule, where a header source bill owns an operation choice,
 * a filter condition and entry rows that each pick a target tenant, a target bill type and a
 * conversion rule. Lookups for the entry fields are narrowed step by step: tenant needs a source
 * bill, bill type needs a tenant, and rule needs both tenant and bill type. Changing a tenant or
 * bill type clears the fields below it on that row. Changing an existing source bill asks for
 * confirmation, then either rebuilds the whole form or puts the old bill back. Before each
 * operation the filter grid is turned into JSON and a script kept in two tag fields, and on bind
 * the JSON is loaded back into the grid.
 */
package kd.scmc.iscc.formplugin.ctautopush;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.GetFilterFieldsParameter;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The plugin registers itself as the before-lookup listener, so every narrowed lookup below runs
 * through beforeF7Select.
 */
public class CtAutoPushRuleEditPlugin extends AbstractBillPlugIn implements BeforeF7SelectListener {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // "sourcebill" is registered here, but beforeF7Select has no case for it, so its lookup
        // opens without extra filtering.
        addF7Lister("sourcebill", "tartenant", "tarbilltype", "botprule");
    }

    private void addF7Lister(String... f7Keys) {
        for (String s : f7Keys) {
            BasedataEdit f7 = this.getControl(s);
            // Keys with no matching control on the form are skipped instead of failing.
            if (f7 != null) {
                f7.addBeforeF7SelectListener(this);
            }
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent e) {
        String propName = e.getProperty().getName();
        // Any other property name matches no case and the event is left untouched.
        switch (propName) {
            case "botprule":
                beforeBotpSelect(e);
                break;
            case "tartenant":
                beforeTenantSelect(e);
                break;
            case "tarbilltype":
                beforeTarBillSelect(e);
                break;
        }
    }

    private void beforeTarBillSelect(BeforeF7SelectEvent e) {
        int row = e.getRow();
        Object tenant = this.getModel().getValue("tartenant", row);
        // The bill-type list depends on the row's tenant, so without one the lookup is cancelled
        // and a tip is shown.
        if (tenant == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写“目标租户”。", "CtAutoPushRuleEditPlugin_2", "scmc-iscc-form"));
            e.setCancel(true);
            return;
        }
        DynamicObject tenantDym = (DynamicObject) tenant;
        String selectedRowTenantId = tenantDym.getString("tenantid");
        // Collects the target bill numbers already used by other rows with the same tenant; the
        // current row is skipped so its own value stays selectable. Example: row 0 has tenant A
        // with bill X, row 1 has tenant B with bill Y; opening the lookup on row 2 with tenant A
        // gives the filter number not in [X].
        DynamicObjectCollection entryEntity = this.getModel().getEntryEntity("entityentry");
        List<String> exitsTarBillTypeNums = new ArrayList<>(entryEntity.size());
        for (int i = 0; i < entryEntity.size(); i++) {
            if (i != row) {
                DynamicObject entry = entryEntity.get(i);
                DynamicObject curRowTenant = entry.getDynamicObject("tartenant");
                DynamicObject curRowTarBillType = entry.getDynamicObject("tarbilltype");
                if (curRowTenant != null && curRowTarBillType != null) {
                    if (selectedRowTenantId.equals(curRowTenant.getString("tenantid"))) {
                        exitsTarBillTypeNums.add(curRowTarBillType.getString("number"));
                    }
                }
            }
        }
        // When nothing needs to be excluded, the list's filter is not touched.
        if (!exitsTarBillTypeNums.isEmpty()) {
            ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
            showParameter.getListFilterParameter().setFilter(new QFilter("number", "not in", exitsTarBillTypeNums));
        }
    }

    private void beforeBotpSelect(BeforeF7SelectEvent e) {
        int row = e.getRow();
        Object tenant = this.getModel().getValue("tartenant", row);
        if (tenant == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写“目标租户”。", "CtAutoPushRuleEditPlugin_2", "scmc-iscc-form"));
            e.setCancel(true);
            return;
        }
        Object tarBillType = this.getModel().getValue("tarbilltype", row);
        if (tarBillType == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写“目标单”。", "CtAutoPushRuleEditPlugin_3", "scmc-iscc-form"));
            e.setCancel(true);
            return;
        }
        DynamicObject sourceBill = this.getModel().getDataEntity().getDynamicObject("sourcebill");

        DynamicObject tenantDym = (DynamicObject) tenant;
        DynamicObject tarBillTypeDym = (DynamicObject) tarBillType;

        String tenantNum = tenantDym.getString("tenantid");
        String tarBillTypeNum = tarBillTypeDym.getString("number");
        List<String> tenantPathIdNums = new ArrayList<>(8);
        // Finds the tenant paths that run from the current request's tenant to the row's target
        // tenant; only their numbers are kept, and empty numbers are dropped.
        QFilter pathFilter = new QFilter("targettenant.tenantid", "=", tenantNum);
        pathFilter.and("sourcetenant.tenantid", "=", RequestContext.get().getTenantId());
        try (DataSet dataSet = QueryServiceHelper.queryDataSet(this.getClass().getName(),
                "bos_ctbotp_tenantpath", "number", pathFilter.toArray(), null)) {
            for (Row data : dataSet) {
                String number = data.getString("number");
                if (StringUtils.isNotEmpty(number)) {
                    tenantPathIdNums.add(number);
                }
            }
        }

        // With no path between the two tenants no rule can apply, so the lookup is cancelled
        // without a tip.
        if (tenantPathIdNums.isEmpty()) {
            e.setCancel(true);
            return;
        }
        // Rules shown must match the row's target bill type, the header's source bill and one of
        // the tenant paths found above.
        QFilter ruleFilter = new QFilter("targetentitynumber", "=", tarBillTypeNum);
        ruleFilter.and("sourceentitynumber", "=", sourceBill.getString("number"));
        ruleFilter.and("tenantpath", "in", tenantPathIdNums);
        ListShowParameter showParameter = (ListShowParameter) e.getFormShowParameter();
        showParameter.getListFilterParameter().setFilter(ruleFilter);
    }

    private void beforeTenantSelect(BeforeF7SelectEvent e) {
        // A tenant can only be chosen once the header has a source bill.
        Object sourceBill = this.getModel().getValue("sourcebill");
        if (sourceBill == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写“源单”。", "CtAutoPushRuleEditPlugin_0", "scmc-iscc-form"));
            e.setCancel(true);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        setFilterExprValue(args);
    }

    private void setFilterExprValue(BeforeDoOperationEventArgs args) {
        IDataModel model = this.getModel();
        DynamicObject sourceBill = model.getDataEntity().getDynamicObject("sourcebill");
        // Without a source bill there is no entity to build the filter against, so the operation
        // itself is cancelled.
        if (sourceBill == null) {
            this.getView().showTipNotification(ResManager.loadKDString("请填写“源单”。", "CtAutoPushRuleEditPlugin_0", "scmc-iscc-form"));
            args.setCancel(true);
            return;
        }
        FilterGrid grid = this.getControl("commonfilter");
        FilterCondition condition = grid.getFilterGridState().getFilterCondition();
        // The JSON form is what beforeBindData reads back into the grid; the built script is a
        // second form of the same condition, made against the source bill's entity type.
        String jsonExpr = SerializationUtils.toJsonString(condition);
        String sourceBillNum = sourceBill.getString("number");
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(sourceBillNum);
        FilterBuilder filterBuilder = new FilterBuilder(entityType, condition);
        filterBuilder.buildFilter(false);
        String[] scripts = filterBuilder.buildFilterScript();
        model.setValue("filterjson_tag", jsonExpr);
        // Only the first entry of the script array is stored as the formula.
        model.setValue("filterformula_tag", scripts[0]);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // setCommonFilter leaves the grid holding an empty condition, so the saved condition has
        // to be loaded after it; swapping the two steps would lose the saved condition on display.
        this.setOperationItems();
        this.setCommonFilter();
        FilterGrid filterGrid = (FilterGrid) this.getControl("commonfilter");
        String commonFilterJson = this.getModel().getDataEntity().getString("filterjson_tag");
        FilterCondition condition;
        // A blank or missing JSON tag gives an empty condition instead of a parse.
        if (StringUtils.isBlank(commonFilterJson)) {
            condition = new FilterCondition();
        } else {
            condition = SerializationUtils.fromJsonString(commonFilterJson,
                    FilterCondition.class);
        }
        filterGrid.SetValue(condition);
    }

    private void setCommonFilter() {
        DynamicObject sourceBillType = this.getModel().getDataEntity().getDynamicObject("sourcebill");
        FilterGrid filterGrid = (FilterGrid) this.getView().getControl("commonfilter");
        // Without a source bill the grid keeps no columns and no entity; with one, only fields of
        // the main entity are offered as columns.
        if (sourceBillType == null) {
            filterGrid.SetValue(new FilterCondition());
            filterGrid.setFilterColumns(new ArrayList<>());
            filterGrid.setEntityNumber(null);
        } else {
            String sourceBillTypeNum = sourceBillType.getString("number");
            MainEntityType entityType = EntityMetadataCache.getDataEntityType(sourceBillTypeNum);
            GetFilterFieldsParameter getFilterFieldsParameter = new GetFilterFieldsParameter(entityType);
            getFilterFieldsParameter.setOnlyMainEntityField(true);
            List<Map<String, Object>> filterColumns = EntityTypeUtil.createFilterColumns(getFilterFieldsParameter);
            // The condition is reset in both branches, because conditions written for another
            // bill's fields would not fit the new columns.
            filterGrid.SetValue(new FilterCondition());
            filterGrid.setEntityNumber(entityType.getName());
            filterGrid.setFilterColumns(filterColumns);
        }
        // Refreshes the grid so the new columns and the cleared condition show at once.
        this.getView().updateView("commonfilter");
    }

    /**
     * Rebuilt from the source bill's operations. "operation" keeps its value when the source bill
     * offers it; otherwise it is set to the operation keyed "audit" (any case), if there is one.
     */
    private void setOperationItems() {
        DynamicObject sourceBill = this.getModel().getDataEntity().getDynamicObject("sourcebill");
        ComboEdit opEdit = this.getView().getControl("operation");
        if (sourceBill == null) {
            // With no source bill the combo is left with no items.
            opEdit.setComboItems(null);
            return;
        }
        String entityNum = sourceBill.getString("number");
        List<Map<String, Object>> operations = EntityMetadataCache.getDataEntityOperate(entityNum);
        List<ComboItem> comboItems = new ArrayList<>(16);
        Object currentOp = this.getModel().getValue("operation");
        boolean offered = false;
        String defaultOp = null;
        for (Map<String, Object> operation : operations) {
            String opKey = (String) operation.get("key");
            Map<String, String> opName = (Map<String, String>) operation.get("name");
            comboItems.add(new ComboItem(LocaleString.fromMap(opName), opKey));
            // A null or unlisted current value never matches, so "offered" stays false. Example:
            // operations save, submit, audit with "submit" current keeps "submit"; with nothing
            // current, "operation" becomes "audit".
            offered |= opKey.equals(currentOp);
            if ("audit".equalsIgnoreCase(opKey)) {
                // If more than one key matches, the last one wins, and it keeps the key's own
                // letter case.
                defaultOp = opKey;
            }
        }
        opEdit.setComboItems(comboItems);
        if (defaultOp != null && !offered) {
            this.getModel().setValue("operation", defaultOp);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first change in the set is read, so the row index and values refer to that
        // change alone.
        ChangeData changeData = e.getChangeSet()[0];
        Object newValue = changeData.getNewValue();
        Object oldValue = changeData.getOldValue();
        int rowIndex = changeData.getRowIndex();
        String propName = e.getProperty().getName();
        switch (propName) {
            case "sourcebill":
                changeSourceBill(newValue, oldValue);
                break;
            case "tartenant":
                changeTarTenant(rowIndex);
                break;
            case "tarbilltype":
                changeTraBillType(rowIndex);
                break;
            case "operation":
                changeOperation(newValue);
                break;
        }
    }

    /**
     * Copies the chosen operation's name map into "operationname"; if no key matches, the old name
     * stays. A null operation clears it.
     */
    private void changeOperation(Object newValue) {
        if (newValue != null) {
            DynamicObject monitorObj = this.getModel().getDataEntity().getDynamicObject("sourcebill");
            if (monitorObj == null) {
                return;
            }
            String monitorObjNum = monitorObj.getString("number");
            List<Map<String, Object>> operations = EntityMetadataCache.getDataEntityOperate(monitorObjNum);
            for (Map<String, Object> operation : operations) {
                String opKey = (String) operation.get("key");
                if (opKey.equals(newValue)) {
                    this.getModel().setValue("operationname", operation.get("name"));
                }
            }
        } else {
            this.getModel().setValue("operationname", null);
        }
    }

    /**
     * The rule lookup is filtered by bill type, so a new bill type makes the row's rule invalid;
     * the clear is done inside the init bracket and the cell is then refreshed by hand.
     */
    private void changeTraBillType(int rowIndex) {
        this.getModel().beginInit();
        this.getModel().setValue("botprule", null, rowIndex);
        this.getModel().endInit();
        this.getView().updateView("botprule", rowIndex);
    }

    /**
     * Both bill type and rule are filtered through the tenant, so a new tenant clears both on that
     * row.
     */
    private void changeTarTenant(int rowIndex) {
        this.getModel().beginInit();
        this.getModel().setValue("tarbilltype", null, rowIndex);
        this.getModel().setValue("botprule", null, rowIndex);
        this.getModel().endInit();
        this.getView().updateView("tarbilltype", rowIndex);
        this.getView().updateView("botprule", rowIndex);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent event) {
        super.confirmCallBack(event);
        String callBackId = event.getCallBackId();
        MessageBoxResult result = event.getResult();
        String customValue = event.getCustomVaule();
        // Only the confirmation raised from changeSourceBill carries this callback id.
        if ("sourcebill".equals(callBackId)) {
            confirmSourceBillChange(customValue, result);
        }
    }

    private void confirmSourceBillChange(String customValue, MessageBoxResult result) {
        IDataModel model = this.getModel();
        // On Yes, the combo and grid are rebuilt for the new bill, both filter tags are cleared,
        // and the entries are replaced by one empty row.
        if (MessageBoxResult.Yes.equals(result)) {
            this.setOperationItems();
            this.setCommonFilter();
            model.setValue("filterformula_tag", null);
            model.setValue("filterjson_tag", null);
            model.deleteEntryData("entityentry");
            model.createNewEntryRow("entityentry");
        } else {
            model.beginInit();
            // Otherwise the old bill is written back by the primary key passed as the custom
            // value, inside the init bracket, and the field is refreshed by hand.
            model.setValue("sourcebill", customValue);
            model.endInit();
            this.getView().updateView("sourcebill");
        }
    }

    private void changeSourceBill(Object newValue, Object oldValue) {
        // A first selection has nothing to lose, so the form is rebuilt straight away with no
        // confirmation.
        if (oldValue == null) {
            this.setOperationItems();
            this.setCommonFilter();
        } else {
            DynamicObject oldSourceBill = (DynamicObject) oldValue;
            Object sourceBillPk = oldSourceBill.getPkValue();
            String tip = ResManager.loadKDString("更改“源单”将清空“方案启用条件”和“目标单”的数据，确认更改？",
                    "CtAutoPushRuleEditPlugin_1", "scmc-iscc-form");
            ConfirmCallBackListener callBackListener = new ConfirmCallBackListener("sourcebill", this);
            // The new bill is already in the model while the dialog is open; the old key travels
            // as the custom value so confirmCallBack can put it back.
            this.getView().showConfirm(tip, null, MessageBoxOptions.OKCancel, ConfirmTypes.Default,
                    callBackListener, null, sourceBillPk.toString());
        }
    }
}
