// Stand-in of the host platform: writes the operation business rule set (bos_opbizruleset) of a bill.
package kd.bos.entity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class OpBizRuleSetWriter {
    public static void saveOpBizRuleSet(String entityNumber, String ruleNumber, List<String> opKeys) {
        DynamicObject set = BusinessDataServiceHelper.loadSingle("bos_opbizruleset", filter(entityNumber, ruleNumber).toArray());
        if (set == null) {
            set = BusinessDataServiceHelper.newDynamicObject("bos_opbizruleset");
            set.set("opbizrule", ruleNumber);
            set.set("objecttype", entityNumber);
        }
        set.set("enabled", "1");
        DynamicObjectCollection rows = set.getDynamicObjectCollection("entryentity");
        rows.clear();
        for (String opKey : opKeys) {
            rows.addNew().set("operationkey", opKey);
        }
        SaveServiceHelper.save(new DynamicObject[] {set});
    }

    public static void deleteOpBizRuleSet(String entityNumber, String ruleNumber) {
        DeleteServiceHelper.delete("bos_opbizruleset", filter(entityNumber, ruleNumber).toArray());
    }

    private static QFilter filter(String entityNumber, String ruleNumber) {
        return new QFilter("opbizrule", "=", ruleNumber).and("objecttype", "=", entityNumber);
    }
}
