/*
 * Static helpers that form plugins call to fill combo boxes from entity metadata, open modal
 * dialogs and write the chosen results back into the data model. Each dialog gets a CloseCallBack
 * holding the calling plugin and a caller-chosen action key, so its result returns to that plugin
 * tagged with the key, where the closeCallSet methods can turn it into model values. Metadata is
 * read through EntityMetadataCache on each call, and field trees built here with FormTreeBuilder
 * are passed as JSON under "treenodes". The only state this class writes between calls is the
 * "rowIndex" page-cache entry set before a row-level field dialog opens.
 */
package kd.scmc.iscc.business;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BillStatusProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.metadata.treebuilder.EntityFieldTreeBuildOption;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.scmc.iscc.formplugin.BillRelUpdateEditPlugin;

public class FormShowHelper {

    /**
     * Operation types that buildOperateItems keeps; the match uses Set.contains, so it is exact
     * and case-sensitive, and an operation whose type is any other value, or null, is left out of
     * the combo.
     */
    private final static Set<String> INCLUDE_OP_TYPE = Stream.of("save", "submit", "audit").collect(Collectors.toSet());

    /**
     * 构建实体操作下拉列表分录
     *
     * @param entityKey 实体标识
     * @return
     */
    public static List<ComboItem> buildOperateItems(String entityKey) {
        // A blank key yields the immutable Collections.emptyList(), so callers must not add items
        // to the returned list.
        if (StringUtils.isBlank(entityKey)) {
            return Collections.emptyList();
        }
        // Each operation comes back as a map whose "type", "key" and "name" entries are read
        // below; "name" is a locale-to-text map that LocaleString.fromMap turns into the localized
        // caption.
        List<Map<String, Object>> operations = EntityMetadataCache.getDataEntityOperate(entityKey);
        List<ComboItem> comboItems = new ArrayList<>(16);
        // 填充操作选项
        for (Map<String, Object> operation : operations) {
            String opType = (String) operation.get("type");
            if (INCLUDE_OP_TYPE.contains(opType)) {
                String opKey = (String) operation.get("key");
                Map<String, String> opName = (Map<String, String>) operation.get("name");
                // The combo value is the operation key and the caption is its localized name, in
                // the order the metadata lists the operations.
                comboItems.add(new ComboItem(LocaleString.fromMap(opName), opKey));
            }
        }
        return comboItems;
    }

    /**
     * 构建单据分录下拉列表
     *
     * @param entityKey 标识
     * @return 分录下拉项集合
     */
    public static List<ComboItem> buildEntryItems(String entityKey) {
        if (StringUtils.isBlank(entityKey)) {
            return Collections.emptyList();
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
        List<ComboItem> items = new ArrayList<>(4);
        // Every entity of the bill becomes an item keyed by its entity key with its display name
        // as caption, except LinkEntryType entities, which are skipped.
        for (Map.Entry<String, EntityType> entry : mainEntityType.getAllEntities().entrySet()) {
            if (entry.getValue() instanceof LinkEntryType) {
                continue;
            }
            items.add(new ComboItem(entry.getValue().getDisplayName(), entry.getKey()));
        }
        return items;
    }

    /**
     * 添加F7选择监听
     *
     * @param form      表单
     * @param f7Name    基础资料字段名称
     */
    public static void addF7Listener(BeforeF7SelectListener form, String... f7Name) {
        // Only an AbstractFormPlugin offers getControl, so any other listener is rejected with a
        // KDBizException whose message names the listener's class.
        if (!(form instanceof AbstractFormPlugin)) {
            throw new KDBizException(String.format(ResManager.loadKDString("%s插件不是kd.bos.form.plugin.AbstractFormPlugin子类，不能使用FormUtils.addF7Listener。", "FormUtils_0", "mpscmm-msisv-isomorphism"), form.getClass().getSimpleName()));
        }
        AbstractFormPlugin loaclForm = (AbstractFormPlugin) form;

        BasedataEdit f7 = null;
        // Names with no matching control (getControl returns null) are skipped without error, so a
        // partial list of valid names still registers the rest.
        for (int i = 0, len = f7Name.length; i < len; i++) {
            f7 = loaclForm.getControl(f7Name[i]);
            if (f7 != null) {
                f7.addBeforeF7SelectListener(form);
            }
        }
    }

    /**
     * 显示公式条件编辑框
     * @param formPlugin 当前插件
     * @param entityKey  实体
     * @param conditionJson  公式表达式
     * @param sourceCtrlKey  控件
     */
    public static void showConditionForm(AbstractFormPlugin formPlugin, String entityKey, String conditionJson, String sourceCtrlKey) {
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
        EntityFieldTreeBuildOption option = new EntityFieldTreeBuildOption();
        // Tree options for the condition editor: bill head fields only, entry keys used as
        // prefixes, the primary key field included and flex fields excluded.
        option.setIncludeEntryEntityAsKeyPrefix(true);
        option.setIncludePKField(true);
        option.setOnlyBillHead(true);
        option.addInvalidClassTypes(FlexProp.class);
        // 字段树
        TreeNode rootNode = FormTreeBuilder.buildDynamicPropertyTree(mainEntityType, option);
        String fieldNodes = SerializationUtils.toJsonString(rootNode);

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_condition");
        showParameter.getCustomParams().put("formula", conditionJson);
        showParameter.getCustomParams().put("entitynumber", entityKey);
        // "onlyheadfield" is "1" to match setOnlyBillHead above, and "formula" carries the
        // existing condition JSON so the editor opens with it.
        showParameter.getCustomParams().put("onlyheadfield", "1");
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        showParameter.getCustomParams().put("functiontypes", "");
        // The action key passed to CloseCallBack is sourceCtrlKey, which lets the plugin tell
        // which control's dialog has closed.
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        formPlugin.getView().showForm(showParameter);
    }

    /**
     * 显示业务字段选择框
     *
     * @param formPlugin 当前插件
     * @param entityKey  实体
     */
    public static void showFieldForm(AbstractFormPlugin formPlugin, String entityKey, String cbActionKey, EntityFieldTreeBuildOption option) {
        // A null option is replaced by a fresh one; a non-null option is changed in place by the
        // calls below, so a caller reusing one option object keeps these settings on it.
        if (null == option) {
            option = new EntityFieldTreeBuildOption();
        }
        // Flex and bill-status fields are removed from the selectable tree, and entry fields are
        // keyed with their entry as prefix so the returned key also names the entry.
        option.addInvalidClassTypes(FlexProp.class);
        option.addInvalidClassTypes(BillStatusProp.class);
        option.setIncludeEntryEntityAsKeyPrefix(true);
        option.addInvalidClassTypes(FlexProp.class);
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
        // 字段树
        TreeNode rootNode = FormTreeBuilder.buildDynamicPropertyTree(mainEntityType, option);
        String nodeJson = SerializationUtils.toJsonString(rootNode);

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_selectfield");
        showParameter.getCustomParams().put("treenodes", nodeJson);
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, cbActionKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        formPlugin.getView().showForm(showParameter);
    }

    /**
     * 显示业务字段选择框
     *
     * @param formPlugin 当前插件
     * @param entityKey  实体
     * @param rowIdx     打开的行号
     */
    public static void showFieldForm(AbstractFormPlugin formPlugin, String entityKey, int rowIdx, String cbActionKey, EntityFieldTreeBuildOption option) {
        // The row is stored as text under "rowIndex" before the dialog opens, because the
        // CloseCallBack built below holds only the plugin and action key and cannot carry the row.
        formPlugin.getPageCache().put("rowIndex", String.valueOf(rowIdx));
        if (null == option) {
            option = new EntityFieldTreeBuildOption();
        }
        option.addInvalidClassTypes(FlexProp.class);
        option.addInvalidClassTypes(BillStatusProp.class);
        option.setIncludeEntryEntityAsKeyPrefix(true);
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
        // 字段树
        TreeNode rootNode = FormTreeBuilder.buildDynamicPropertyTree(mainEntityType, option);
        String nodeJson = SerializationUtils.toJsonString(rootNode);

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_selectfield");
        showParameter.getCustomParams().put("treenodes", nodeJson);
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, cbActionKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        formPlugin.getView().showForm(showParameter);
    }

    /**
     * 公式条件设置回写主方法
     * @param dataModel
     * @param returnData
     * @param filterDesc
     * @param filterJson
     */
    public static void closeCallSetCondition(IDataModel dataModel,String returnData, String filterDesc,String filterJson) {
        // returnData is the condition editor's JSON result parsed as a CRCondition; a null
        // translated expression becomes "" so the length check below cannot fail.
        CRCondition crCondition = SerializationUtils.fromJsonString(returnData, CRCondition.class);
        String exprTran = (crCondition.getExprTran() == null) ? "" : crCondition.getExprTran();
        // Text longer than 250 characters is cut to 247 plus "...", giving exactly 250; a
        // 300-character description shows as 250, while filterJson still receives the full JSON.
        String destValueShow = (exprTran.length() > 250) ? (exprTran.substring(0, 247) + "...") : exprTran;
        dataModel.setValue(filterDesc, destValueShow);
        dataModel.setValue(filterJson, returnData);
    }

    /**
     * 业务字段选择框回写主方法
     * @param dataModel
     * @param entityKey
     * @param returnData
     * @param field
     * @param fieldKey
     */
    public static void closeCallSetField(IDataModel dataModel, String entityKey,String returnData, String field,String fieldKey) {
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
		// returnData here is the field key chosen in the dialog; its property supplies the display
		// name, and the raw key goes to fieldKey so the choice can be resolved again later.
		IDataEntityProperty property = RowDataModel.findProperty(mainEntityType, returnData);
        dataModel.setValue(field, property.getDisplayName());
        dataModel.setValue(fieldKey, returnData);
    }

    /**
     * 业务字段选择框回写分录方法
     * @param dataModel
     * @param entityKey
     * @param rowIndex
     * @param returnData
     * @param field
     * @param fieldKey
     */
    public static void closeCallSetEntryField(IDataModel dataModel, String entityKey,int rowIndex,String returnData, String field,String fieldKey) {
		MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
		// Unlike the head version, the entry row gets the dotted display-name path from
		// getFullName instead of a single display name, both written at rowIndex.
		String fullName = getFullName(mainEntityType,returnData);
        dataModel.setValue(field, fullName,rowIndex);
        dataModel.setValue(fieldKey, returnData,rowIndex);
    }

    /**
     * 获取全路径标识
     * @param entityKey
     * @param field
     * @return
     */
    public static String getFullField(String entityKey,String field){
        // Blank input gives null; otherwise the work is done by the MainEntityType overload below.
        if (StringUtils.isBlank(entityKey) || StringUtils.isBlank(field)) {
            return null;
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityKey);
        return getFullField(entityType, field);
    }
    /**
     * 获取全路径标识
     * @param entityType
     * @param field
     * @return
     */
    public static String getFullField(MainEntityType entityType,String field){
        // The key comes back unchanged when it matches no property, when the property sits
        // directly on the main entity, or when it already starts with its own entity's name and a
        // dot.
        if (null == entityType || StringUtils.isBlank(field)) {
            return null;
        }
        IDataEntityProperty property = RowDataModel.findProperty(entityType, field);
        if (null == property) {
            return field;
        }
        IDataEntityType parentType = property.getParent();
        if (entityType.getName().equals(parentType.getName())) {
            return field;
        }
        if (field.startsWith(parentType.getName() + ".")) {
            return field;
        }
        String fullField = field;
        // The walk prepends each ancestor's name until it reaches a type with no parent, and that
        // root is not prepended; e.g. "qty" on entry "billentry" whose parent is the root gives
        // "billentry.qty", and a sub-entry "subentry" under "billentry" gives
        // "billentry.subentry.qty".
        while (null != parentType.getParent()) {
            fullField = parentType.getName() + "." + fullField;
            parentType = parentType.getParent();
        }
        return fullField;
    }

    /**
     * 判断是否是单据头的字段
     * @param entityKey
     * @param field
     * @param entryKey
     * @return
     */
    public static boolean filterField(String entityKey,String field,String entryKey){
        // Blank input counts as accepted (true), while a key that matches no property is rejected
        // (false).
        if (StringUtils.isBlank(entityKey) || StringUtils.isBlank(field) || StringUtils.isBlank(entryKey)) {
            return true;
        }
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(entityKey);
        IDataEntityProperty property = RowDataModel.findProperty(mainEntityType, field);
        if (null == property) {
            return false;
        }
        IDataEntityType parentType = property.getParent();
        // The walk checks the property's parent and each further ancestor except the root against
        // entryKey, so fields of that entry and of entries nested under it are accepted.
        while (null != parentType.getParent()) {
            if (parentType.getName().equals(entryKey)) {
                return true;
            }
            parentType = parentType.getParent();
        }
        // Otherwise the field is accepted only if its direct parent is named entityKey, i.e. it
        // sits on the head; fields of any other entry return false.
        if (property.getParent().getName().equals(entityKey)) {
            return true;
        }
        return false;
    }

    /**
     * 获取字段全路径名称
     * @param entityKey
     * @param field
     * @return
     */
    public static String getFullName(String entityKey,String field){
        if (StringUtils.isBlank(entityKey) || StringUtils.isBlank(field)) {
            return null;
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(entityKey);
        return  getFullName(entityType, field);
    }
    
    /*
     * 获取名称
     */
    private static String getFullName(MainEntityType mainEntityType,String field){
        // A blank key gives "" here, while the public overload above already returns null for a
        // blank key.
        if (StringUtils.isBlank(field)) {
            return "";
        }
        Map<String,String> fieldNameMap = new HashMap<>(4);
        
        // Fixed labels for the keys "id", "number" and "name"; they are written first, so an
        // entity or field with the same key overwrites them below.
        fieldNameMap.put("id", "内码");
        fieldNameMap.put("number", "编码");
        fieldNameMap.put("name", "名称");

        Map<String, EntityType> entryMap = mainEntityType.getAllEntities();
        for (Map.Entry<String, EntityType> entry : entryMap.entrySet()) {
            // Fields are added after entities, so when a field and an entity share a key the
            // field's display name wins.
            fieldNameMap.put(entry.getKey(), entry.getValue().getDisplayName().getLocaleValue());
        }
        Map<String, IDataEntityProperty> allFields = mainEntityType.getAllFields();
        for (Map.Entry<String, IDataEntityProperty> entry : allFields.entrySet()) {
            fieldNameMap.put(entry.getKey(), entry.getValue().getDisplayName().getLocaleValue());
        }

        List<String> pathName = new ArrayList<>(4);
        // Each dot-separated segment is replaced by its display name, or kept as typed when
        // unknown; e.g. "billentry.material.number" becomes the entry's name, the material field's
        // name and the fixed label for number, joined by dots.
        String[] splits = StringUtils.split(field, ".");
        for (String split : splits) {
            String name = fieldNameMap.getOrDefault(split, split);
            pathName.add(name);
        }
        return pathName.stream().collect(Collectors.joining("."));
    }

    /**
     * 设置某个下拉框可用的操作项
     * @param view
     * @param entityKey
     * @param opField
     */
    public static void setOperationItems(IFormView view,String entityKey, String opField) {
        ComboEdit opEdit = view.getControl(opField);
        // A null key clears the items by passing null, whereas a blank non-null key reaches
        // buildOperateItems and yields an empty list.
        if (null == entityKey) {
            opEdit.setComboItems(null);
        }else {
            opEdit.setComboItems(buildOperateItems(entityKey));
        }
    }

    /**
     * 显示公式编辑框
     * @param formPlugin 当前插件
     * @param entityKey  实体key
     * @param formulaJson  编辑框内容
     * @param nodeJson  字段树
     * @param sourceCtrlKey 控件
     */
    public static void showFormulaForm(AbstractFormPlugin formPlugin,String entityKey,String formulaJson,String nodeJson,String sourceCtrlKey) {
        // Unlike showConditionForm, the field tree JSON is supplied by the caller rather than
        // built here, so the caller decides which fields the formula can use.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_formula");
        showParameter.getCustomParams().put("formula", formulaJson);
        showParameter.getCustomParams().put("entitynumber", entityKey);
        showParameter.getCustomParams().put("treenodes", nodeJson);
        showParameter.getCustomParams().put("functiontypes", "");
        showParameter.setCloseCallBack(new CloseCallBack(formPlugin, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        formPlugin.getView().showForm(showParameter);
    }

    /**
     * 显示按条件取值编辑框
     * @param baseEditPlugin
     * @param entityKey
     * @param conditionValJson
     * @param fieldNodes
     * @param sourceCtrlKey
     * @param targetProperty
     */
    public static void showConditionFormulaForm(AbstractFormPlugin baseEditPlugin, String entityKey, String conditionValJson,
                                                String fieldNodes, String sourceCtrlKey, IDataEntityProperty targetProperty) {
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("botp_valbycondition");
        showParameter.getCustomParams().put("crvalbyconditions", conditionValJson);
        showParameter.getCustomParams().put("entitynumber", entityKey);
        showParameter.getCustomParams().put("treenodes", fieldNodes);
        // Only a basedata target passes its base entity id to the dialog; other target properties
        // send no "baseentityid" entry at all.
        if (targetProperty instanceof BasedataProp) {
            showParameter.getCustomParams().put("baseentityid", ((BasedataProp) targetProperty).getBaseEntityId());
        }
        showParameter.getCustomParams().put("functiontypes", "");
        showParameter.setCloseCallBack(new CloseCallBack(baseEditPlugin, sourceCtrlKey));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        baseEditPlugin.getView().showForm(showParameter);
    }

    /**
     * 设置分录下拉框
     * @param view
     * @param entityKey
     * @param entryField
     * @param resetVal
     */
    public static void setEntryItems(IFormView view,String entityKey, String entryField, boolean resetVal) {
        ComboEdit comboEdit = view.getControl(entryField);
        if (null == entityKey) {
            comboEdit.setComboItems(null);
            return;
        }
        // Items are replaced before any value is set, so with resetVal the combo is set to the
        // entity key itself, the item that buildEntryItems adds for that key if the entity lists
        // itself.
        comboEdit.setComboItems(buildEntryItems(entityKey));
        if(resetVal) {
            view.getModel().setValue(entryField, entityKey);
        }
    }

    /**
     * 设置控件值为null
     * @param model
     * @param ctlKeys
     */
    public static void setNull(IDataModel model, String... ctlKeys) {
        // Nothing happens for a null model or no keys; otherwise each key is set to null on the
        // head.
        if (null == model || ArrayUtils.isEmpty(ctlKeys)) {
            return;
        }
        for (String ctlKey : ctlKeys) {
            model.setValue(ctlKey, null);
        }
    }

    /**
     * 设置控件值为null
     * @param model
     * @param ctlKeys
     */
    public static void setNull(IDataModel model,int rowIdx, String... ctlKeys) {
        if (null == model || ArrayUtils.isEmpty(ctlKeys)) {
            return;
        }
        for (String ctlKey : ctlKeys) {
            // Same as above, but each key is cleared on row rowIdx of its entry.
            model.setValue(ctlKey, null, rowIdx);
        }
    }

    /**
     * 更新控件
     * @param ctlKeys
     */
    public static void updateView(AbstractFormPlugin formPlugin,String... ctlKeys) {
        if (null == formPlugin || ArrayUtils.isEmpty(ctlKeys)) {
            return;
        }
        // The entity comes from the view's entity id, and each key is passed through buildPath, so
        // entry fields are refreshed under their entry-prefixed path.
        MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(formPlugin.getView().getEntityId());
        IFormView view = formPlugin.getView();
        for (String ctlKey : ctlKeys) {
            view.updateView(buildPath(mainEntityType, ctlKey));
        }
    }

    /*
     * 构建控件标识
     */
    private static String buildPath(MainEntityType mainEntityType,String ctlKey) {
        // Only the direct parent entry is prefixed, so a sub-entry field gets its own entry name
        // alone, unlike getFullField, which prefixes every ancestor; head fields and unknown keys
        // stay unchanged.
        IDataEntityProperty property = RowDataModel.findProperty(mainEntityType, ctlKey);
        if (null == property) {
            return ctlKey;
        }
        if (property.getParent() instanceof EntryType) {
           return property.getParent().getName() + "." + ctlKey;
        }
        return ctlKey;
    }

    /**
     * 更新控件明细
     * @param ctlKeys
     */
    public static void updateView(AbstractFormPlugin formPlugin,int rowIdx, String... ctlKeys) {
        if (null == formPlugin || ArrayUtils.isEmpty(ctlKeys)) {
            return;
        }
        IFormView view = formPlugin.getView();
        // The row variant passes keys to the view as given, without the entry prefix that
        // buildPath adds in the head variant.
        for (String ctlKey : ctlKeys) {
            view.updateView(ctlKey, rowIdx);
        }
    }

    /**
     * 设置控件是否可用
     * @param formPlugin
     * @param enable
     * @param ctlKeys
     */
    public static void setEnable(AbstractFormPlugin formPlugin,boolean enable,String... ctlKeys) {
        if (null == formPlugin || ArrayUtils.isEmpty(ctlKeys)) {
            return;
        }
        // Null plugin or no keys is a no-op; otherwise the view toggles all keys in one call.
        formPlugin.getView().setEnable(enable, ctlKeys);
    }

    /**
     * 设置控件是否可用
     * @param formPlugin
     * @param enable
     * @param ctlKeys
     */
    public static void setEnable(AbstractFormPlugin formPlugin,boolean enable,int rowIdx,String... ctlKeys) {
        if (null == formPlugin || ArrayUtils.isEmpty(ctlKeys)) {
            return;
        }
        formPlugin.getView().setEnable(enable,rowIdx, ctlKeys);
    }

    /**
     * Opens the list of the given form as a single-select modal lookup in a 960×580 px box, with
     * the chosen row returned through the callback tagged sourceCtrlKey.
     */
    public static void showF7List(AbstractFormPlugin formPlugin, String sourceCtrlKey, String entityType){
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(entityType);
        param.setLookUp(true);
        param.getOpenStyle().setShowType(ShowType.Modal);
        StyleCss css = new StyleCss();
        css.setWidth("960px");
        css.setHeight("580px");
        param.getOpenStyle().setInlineStyleCss(css);
        param.setF7Style(2);
        param.setFormId("bos_listf7");
        param.setMultiSelect(false);
        param.setShowTitle(false);
        param.setHasRight(true);
        param.setShowUsed(false);
        param.setCloseCallBack(new CloseCallBack(formPlugin, sourceCtrlKey));
        param.getOpenStyle().setShowType(ShowType.Modal);
        formPlugin.getView().showForm(param);
    }

    public static void showComboForm(BillRelUpdateEditPlugin pluin,ComboProp comboProp,String sourceCtrlKey) {
            FormShowParameter showParameter = new FormShowParameter();
            showParameter.setFormId("ide_comboitemsselect");
            // The dialog receives the combo's items as a list of maps built by getComboItems, not
            // the ComboProp itself.
            showParameter.getCustomParams().put("comboProp", getComboItems(comboProp));
            showParameter.setCloseCallBack(new CloseCallBack(pluin, sourceCtrlKey));
            showParameter.getOpenStyle().setShowType(ShowType.Modal);
            pluin.getView().showForm(showParameter);
    }

    private static Object getComboItems(ComboProp comboProp){
        List<ValueMapItem> items = comboProp.getComboItems();
        // Each ValueMapItem becomes a two-entry map of its localized name under "Name" and its
        // value under "Value", in the property's item order.
        return items.stream().map(item -> {
            Map<String, Object> map = new HashMap<String, Object>(2);
            map.put("Name", item.getName().getLocaleValue());
            map.put("Value", item.getValue());
            return map;
        }).collect(Collectors.toList());
    }
}
