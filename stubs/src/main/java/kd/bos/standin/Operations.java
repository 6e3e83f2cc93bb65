// Stand-in of the host platform: runs an operation named in metadata, firing its plug-ins' events in the host's order.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;

public final class Operations {
    /** The operation business rules of the project: rule number to op plug-in class. */
    private static final String RULES = "opbizrules.json";

    private Operations() {
    }

    /** The stored bills with these ids, in the order given (missing ones left out). */
    public static DynamicObject[] load(String entity, Object[] pkIds) {
        List<DynamicObject> bills = new ArrayList<>();
        for (Object pk : pkIds) {
            DynamicObject bill = Store.load(entity, pk);
            if (bill != null) {
                bills.add(bill);
            }
        }
        return bills.toArray(new DynamicObject[0]);
    }

    public static OperationResult run(String opKey, String entity, DynamicObject[] bills, OperateOption option) {
        JSONObject op = Meta.operation(entity, opKey);
        if (op == null) {
            throw new KDBizException("Operation " + opKey + " is not in " + entity);
        }
        OperateOption given = option == null ? OperateOption.create() : option;
        List<AbstractOperationServicePlugIn> plugins = new ArrayList<>();
        for (String cls : Meta.strings(op, "plugins")) {
            plugins.add(create(cls));
        }
        for (AbstractOperationServicePlugIn p : plugins) {
            p.setOption(given);
        }
        OperationResult result = new OperationResult();
        onPrepare(plugins);
        if (!validate(plugins, entity, opKey, bills, result)) {
            return result;
        }
        for (AbstractOperationServicePlugIn p : plugins) {
            p.beforeExecuteOperationTransaction(new BeforeOperationArgs(opKey, bills));
        }
        String type = op.getString("type");
        effect(Meta.type(entity), type, bills);
        Store.Snapshot snap = Store.snapshot();
        try {
            for (AbstractOperationServicePlugIn p : plugins) {
                p.beginOperationTransaction(new BeginOperationTransactionArgs(opKey, bills));
            }
            for (DynamicObject bill : bills) {
                if ("delete".equals(type)) {
                    Store.delete(entity, bill.getPkValue());
                } else if (!"donothing".equals(type)) {
                    Store.save(bill);
                }
                result.getSuccessPkIds().add(bill.getPkValue());
            }
            for (AbstractOperationServicePlugIn p : plugins) {
                p.endOperationTransaction(new EndOperationTransactionArgs(opKey, bills));
            }
            for (AbstractOperationServicePlugIn p : plugins) {
                p.afterExecuteOperationTransaction(new AfterOperationArgs(opKey, bills));
            }
            List<AbstractOperationServicePlugIn> rules = rules(entity, opKey);
            for (AbstractOperationServicePlugIn p : rules) {
                p.setOption(given);
            }
            onPrepare(rules);
            if (!validate(rules, entity, opKey, bills, result)) {
                Store.restore(snap);
                result.getSuccessPkIds().clear();
                return result;
            }
            for (AbstractOperationServicePlugIn p : rules) {
                p.beforeExecuteOperationTransaction(new BeforeOperationArgs(opKey, bills));
                p.beginOperationTransaction(new BeginOperationTransactionArgs(opKey, bills));
                p.endOperationTransaction(new EndOperationTransactionArgs(opKey, bills));
                p.afterExecuteOperationTransaction(new AfterOperationArgs(opKey, bills));
            }
        } catch (RuntimeException e) {
            Store.restore(snap);
            result.getSuccessPkIds().clear();
            return fail(result, e.getMessage());
        }
        return result;
    }

    private static void onPrepare(List<AbstractOperationServicePlugIn> plugins) {
        PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
        for (AbstractOperationServicePlugIn p : plugins) {
            p.onPreparePropertys(prepare);
        }
    }

    /** Runs the plug-ins' validators; errors go into the result, which then fails. */
    private static boolean validate(List<AbstractOperationServicePlugIn> plugins, String entity, String opKey,
            DynamicObject[] bills, OperationResult result) {
        AddValidatorsEventArgs args = new AddValidatorsEventArgs();
        for (AbstractOperationServicePlugIn p : plugins) {
            p.onAddValidators(args);
        }
        ExtendedDataEntity[] extended = new ExtendedDataEntity[bills.length];
        for (int i = 0; i < bills.length; i++) {
            extended[i] = new ExtendedDataEntity(bills[i]);
        }
        for (AbstractValidator v : args.getValidators()) {
            v.setDataEntities(extended);
            v.setEntityKey(entity);
            v.validate();
            for (OperateErrorInfo info : v.getErrorInfos()) {
                result.addErrorInfo(info);
            }
        }
        if (result.getAllErrorOrValidateInfo().isEmpty()) {
            return true;
        }
        fail(result, result.getAllErrorOrValidateInfo().get(0).getMessage());
        return false;
    }

    private static OperationResult fail(OperationResult result, String message) {
        result.setSuccess(false);
        result.setMessage(message);
        if (result.getAllErrorOrValidateInfo().isEmpty()) {
            result.addErrorInfo(new OperateErrorInfo(message));
        }
        return result;
    }

    /** What the operation type itself does to the bills in memory. */
    private static void effect(MainEntityType type, String opType, DynamicObject[] bills) {
        String status = type instanceof BillEntityType ? ((BillEntityType) type).getBillStatus() : "status";
        String value = null;
        String field = status;
        switch (opType) {
            case "submit":
                value = "B";
                break;
            case "audit":
                value = "C";
                break;
            case "unaudit":
            case "unsubmit":
                value = "A";
                break;
            case "enable":
                field = "enable";
                value = "1";
                break;
            case "disable":
                field = "enable";
                value = "0";
                break;
            default:
                return;
        }
        for (DynamicObject bill : bills) {
            if (bill.containsProperty(field)) {
                bill.set(field, value);
            }
        }
    }

    /** The op plug-ins of the enabled operation business rules of this bill and operation. */
    private static List<AbstractOperationServicePlugIn> rules(String entity, String opKey) {
        List<AbstractOperationServicePlugIn> rules = new ArrayList<>();
        if (!Meta.exists("bos_opbizruleset")) {
            return rules;
        }
        JSONObject registry = Meta.readJson(RULES);
        QFilter filter = new QFilter("objecttype", "=", entity).and("enabled", "=", "1")
                .and("entryentity.operationkey", "=", opKey);
        for (DynamicObject set : Store.find("bos_opbizruleset", filter)) {
            String cls = registry == null ? null : registry.getString(set.getString("opbizrule"));
            if (cls == null) {
                throw new KDBizException("No operation business rule registered as " + set.getString("opbizrule"));
            }
            rules.add(create(cls));
        }
        return rules;
    }

    @SuppressWarnings("unchecked")
    public static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
