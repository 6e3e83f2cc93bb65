// Stand-in of the host platform: loads convert rules by id.
package kd.bos.entity.botp;

import java.util.List;

public class ConvertRuleCache {
    public static List<ConvertRuleElement> loadRules(String[] ruleIds) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
