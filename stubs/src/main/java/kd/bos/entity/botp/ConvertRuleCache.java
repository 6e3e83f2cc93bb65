// Stand-in of the host platform: loads convert rules by id (from the project's convert-rule file, convertrules.json).
package kd.bos.entity.botp;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.standin.Meta;

public class ConvertRuleCache {
    /** The rules file: {ruleId: rule}; see the engine (kd.bos.standin.CtConvert) for the keys it reads besides the element's. */
    public static final String FILE = "convertrules.json";

    /** One element per id found, in the order asked. */
    public static List<ConvertRuleElement> loadRules(String[] ruleIds) {
        JSONObject rules = Meta.readJson(FILE);
        List<ConvertRuleElement> elements = new ArrayList<>();
        for (String id : ruleIds) {
            JSONObject rule = rules == null ? null : rules.getJSONObject(id);
            if (rule != null) {
                elements.add(rule.toJavaObject(ConvertRuleElement.class));
            }
        }
        return elements;
    }
}
