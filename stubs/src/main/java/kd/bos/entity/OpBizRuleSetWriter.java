// Stand-in of the host platform: writes the operation business rule set (bos_opbizruleset) of a bill.
package kd.bos.entity;

import java.util.List;

public class OpBizRuleSetWriter {

    public static void saveOpBizRuleSet(String entityNumber, String ruleNumber, List<String> opKeys) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static void deleteOpBizRuleSet(String entityNumber, String ruleNumber) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
