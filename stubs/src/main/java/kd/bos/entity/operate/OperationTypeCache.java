// Stand-in of the host platform: the catalogue of operation types; entity operations act on the bill's data.
package kd.bos.entity.operate;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class OperationTypeCache {
    private static final Set<String> ENTITY_TYPES = new HashSet<>(Arrays.asList("save", "submit", "unsubmit",
            "audit", "unaudit", "delete", "enable", "disable", "donothing"));

    public static boolean isEntityOperation(String opTypeId) {
        return ENTITY_TYPES.contains(opTypeId);
    }
}
