// Stand-in of the host platform: the cross-tenant convert engine behind CtConvertServiceHelper.ctPush.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.botp.ConvertRuleCache;
import kd.bos.entity.botp.ConvertRuleElement;
import kd.bos.entity.botp.FieldConvertType;
import kd.bos.entity.botp.FieldMapItem;
import kd.bos.entity.ctbotp.CtDataBaseDataValue;
import kd.bos.entity.ctbotp.CtDataEntity;
import kd.bos.entity.ctbotp.CtDataEntityField;
import kd.bos.entity.ctbotp.link.CtBillLk;
import kd.bos.entity.ctbotp.plugin.save.ICtSavePlugIn;
import kd.bos.entity.ctbotp.plugin.save.args.AfterTargetBillOperationEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeFieldMappingEventArgs;
import kd.bos.entity.ctbotp.plugin.save.args.BeforeSaveEventArgs;
import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.entity.ctbotp.runtime.CtSourceBillReport;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

/**
 * A push: the rule from the convert-rule file (its "tenantpath" names the bos_ctbotp_tenantpath row of the source
 * tenant whose targettenant receives the bills; "plugins" its ICtSavePlugIns) -> each source bill carried as a
 * CtDataEntity (fields named by the target keys, SourceField maps only; the link entry's rows as child entities) ->
 * in the target tenant: beforeFieldMapping -> target bills (a basedata value whose id the target tenant lacks fails
 * that bill) -> beforeSave -> each bill's save operation -> afterTargetBillOperation -> the saved bills' links.
 */
public final class CtConvert {
    private CtConvert() {
    }

    public static CtConvertOperationResult push(CtPushArgs args) {
        CtConvertOperationResult result = new CtConvertOperationResult();
        JSONObject rules = Meta.readJson(ConvertRuleCache.FILE);
        JSONObject rule = rules == null ? null : rules.getJSONObject(args.getRuleId());
        if (rule == null) {
            result.setMessage("没有跨租户转换规则：" + args.getRuleId());
            return result;
        }
        ConvertRuleElement el = ConvertRuleCache.loadRules(new String[]{args.getRuleId()}).get(0);
        List<DynamicObject> paths = Store.find("bos_ctbotp_tenantpath", new QFilter("number", "=", rule.getString("tenantpath")));
        DynamicObject tenant = paths.isEmpty() ? null : paths.get(0).getDynamicObject("targettenant");
        if (tenant == null) {
            result.setMessage("没有租户路径：" + rule.getString("tenantpath"));
            return result;
        }
        String sEntry = el.getLinkEntityPolicy().getSourceEntryKey();
        String tEntry = el.getLinkEntityPolicy().getTargetEntryKey();
        String target = el.getTargetEntityNumber();
        List<DynamicObject> sources = new ArrayList<>();
        List<CtDataEntity> data = new ArrayList<>();
        for (ListSelectedRow row : args.getSelectedRows()) {
            DynamicObject bill = Store.load(el.getSourceEntityNumber(), row.getPrimaryKeyValue());
            if (bill != null) {
                sources.add(bill);
                data.add(carry(bill, el, sEntry, tEntry));
            }
        }
        List<ICtSavePlugIn> plugins = new ArrayList<>();
        for (String cls : Meta.strings(rule, "plugins")) {
            plugins.add(Operations.create(cls));
        }
        RequestContext caller = RequestContext.get();
        String tTenant = tenant.getString("tenantid");
        String tAccount = tenant.getString("accountid");
        Host.login(tTenant, tAccount, caller.getCurrUserId(), 0L);
        Map<Long, String> failIds = new LinkedHashMap<>();
        Set<Long> saved = new LinkedHashSet<>();
        List<CtLinks.Row> rows = new ArrayList<>();
        try {
            for (ICtSavePlugIn p : plugins) {
                p.beforeFieldMapping(new BeforeFieldMappingEventArgs(data));
            }
            List<DynamicObject> targets = new ArrayList<>();
            List<CtBillLk> lks = new ArrayList<>();
            for (int i = 0; i < data.size(); i++) {
                DynamicObject src = sources.get(i);
                DynamicObject bill = Store.newObject(target);
                Long id = ID.genLongId();
                bill.setPkValue(id);
                List<String> missing = new ArrayList<>();
                fill(bill, data.get(i), missing);
                DynamicObjectCollection sRows = src.getDynamicObjectCollection(sEntry);
                DynamicObjectCollection tRows = bill.getDynamicObjectCollection(tEntry);
                for (CtDataEntity r : data.get(i).getChildEntity(tEntry)) {
                    DynamicObject row = tRows.addNew();
                    row.setPkValue(ID.genLongId());
                    fill(row, r, missing);
                    rows.add(new CtLinks.Row(caller.getTenantId(), caller.getAccountId(), el.getSourceEntityNumber(), sEntry,
                            (Long) src.getPkValue(), (Long) sRows.get(tRows.size() - 1).getPkValue(), tTenant, tAccount, target, tEntry,
                            id, (Long) row.getPkValue()));
                }
                if (tRows.isEmpty()) {
                    rows.add(new CtLinks.Row(caller.getTenantId(), caller.getAccountId(), el.getSourceEntityNumber(), null,
                            (Long) src.getPkValue(), null, tTenant, tAccount, target, null, id, null));
                }
                CtBillLk lk = new CtBillLk();
                lk.setsTenantCode(caller.getTenantId());
                lk.setsAccountId(caller.getAccountId());
                lk.setsEntityKey(el.getSourceEntityNumber());
                lk.setSBillId((Long) src.getPkValue());
                lk.settTenantCode(tTenant);
                lk.settAccountId(tAccount);
                lk.settEntityKey(target);
                lk.setTBillId(id);
                lks.add(lk);
                if (missing.isEmpty()) {
                    targets.add(bill);
                } else {
                    failIds.put(id, "目标租户中没有这些基础资料：" + missing);
                }
            }
            BeforeSaveEventArgs beforeSave = new BeforeSaveEventArgs(targets);
            for (ICtSavePlugIn p : plugins) {
                p.beforeSave(beforeSave);
            }
            for (DynamicObject bill : beforeSave.getDynamicObjects()) {
                OperationResult r = Operations.run("save", target, new DynamicObject[]{bill}, OperateOption.create());
                if (r.isSuccess()) {
                    saved.add((Long) bill.getPkValue());
                } else {
                    failIds.put((Long) bill.getPkValue(), r.getMessage());
                }
            }
            for (CtLinks.Row r : rows) {
                if (saved.contains(r.tBillId)) {
                    CtLinks.add(r);
                }
            }
            for (ICtSavePlugIn p : plugins) {
                p.afterTargetBillOperation(new AfterTargetBillOperationEventArgs(lks, saved, failIds));
            }
        } finally {
            RequestContext.set(caller);
        }
        result.getTargetBillIds().addAll(saved);
        for (Map.Entry<Long, String> fail : failIds.entrySet()) {
            CtSourceBillReport report = new CtSourceBillReport();
            report.getFailMessages().add(fail.getValue());
            result.getBillReports().add(report);
        }
        result.setSuccess(failIds.isEmpty() && !saved.isEmpty());
        if (saved.isEmpty() && failIds.isEmpty()) {
            result.setMessage("没有生成目标单据。");
        }
        return result;
    }

    /** The source bill as the target side receives it: header fields, and one child per row of the source link entry. */
    private static CtDataEntity carry(DynamicObject bill, ConvertRuleElement el, String sEntry, String tEntry) {
        DynamicObjectType tRowType = ((DynamicCollectionProperty) Meta.type(el.getTargetEntityNumber()).getProperty(tEntry)).getItemType();
        DynamicObjectCollection sRows = bill.getDynamicObjectCollection(sEntry);
        CtDataEntity head = new CtDataEntity();
        head.setName(el.getTargetEntityNumber());
        List<CtDataEntity> children = new ArrayList<>();
        for (int i = 0; i < sRows.size(); i++) {
            CtDataEntity child = new CtDataEntity();
            child.setName(tEntry);
            children.add(child);
        }
        head.getChildEntities().put(tEntry, children);
        for (FieldMapItem m : el.getFieldMapPolicy().getFieldMaps()) {
            if (m.getFieldConvertType() != FieldConvertType.SourceField) {
                continue;
            }
            if (tRowType.getProperty(m.getTargetFieldKey()) == null) {
                head.getFields().add(field(m.getTargetFieldKey(), bill, m.getSourceFieldKey()));
                continue;
            }
            for (int i = 0; i < sRows.size(); i++) {
                DynamicObject from = sRows.get(i).getDataEntityType().getProperty(m.getSourceFieldKey()) != null ? sRows.get(i) : bill;
                children.get(i).getFields().add(field(m.getTargetFieldKey(), from, m.getSourceFieldKey()));
            }
        }
        return head;
    }

    private static CtDataEntityField field(String name, DynamicObject from, String key) {
        CtDataEntityField f = new CtDataEntityField();
        f.setName(name);
        DynamicProperty p = from.getDataEntityType().getProperty(key);
        Object v = from.get(key);
        if (!(p instanceof BasedataProp)) {
            f.getValue().setValue(v);
            return f;
        }
        f.setBaseDataNumber(((BasedataProp) p).getBaseEntityId());
        if (v != null) {
            DynamicObject ref = (DynamicObject) v;
            CtDataBaseDataValue b = new CtDataBaseDataValue();
            b.setId(String.valueOf(ref.getPkValue()));
            b.setNumber(ref.containsProperty("number") ? ref.getString("number") : null);
            f.getValue().setBaseDataValue(b);
        }
        return f;
    }

    /** Sets the carried fields on a target bill or row; basedata by id from the target tenant's store. */
    private static void fill(DynamicObject obj, CtDataEntity data, List<String> missing) {
        for (CtDataEntityField f : data.getFields()) {
            CtDataBaseDataValue b = f.getValue().getBaseDataValue();
            if (!(obj.getDataEntityType().getProperty(f.getName()) instanceof BasedataProp)) {
                obj.set(f.getName(), f.getValue().getValue());
            } else if (b != null && b.getId() != null && !b.getId().isEmpty()) {
                obj.set(f.getName(), b.getId());
                if (obj.get(f.getName()) == null) {
                    missing.add(f.getName() + "=" + b.getId());
                }
            }
        }
    }
}
