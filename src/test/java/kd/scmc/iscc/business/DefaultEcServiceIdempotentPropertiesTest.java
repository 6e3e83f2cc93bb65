/*
 * Checks the keys made by DefaultEcServiceIdempotentProperties.generate for one service name.
 * Changing userName, userId, orgId or requestId leaves the key unchanged, while changing billNo or
 * billid changes it. The key's lifetime is also fixed.
 */
package kd.scmc.iscc.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.kdtx.common.CommonParam;
import kd.bos.kdtx.common.idemponent.properties.IdempotentProperties;

class DefaultEcServiceIdempotentPropertiesTest {

    private static Map<String, Object> param(String userName, long userId, long orgId, String requestId, String bill) {
        Map<String, Object> p = new HashMap<>();
        p.put("userName", userName);
        p.put("userId", userId);
        p.put("orgId", orgId);
        p.put("requestId", requestId);
        p.put("billNo", bill);
        return p;
    }

    @Test
    void keyIgnoresCallerFieldsAndLivesFortyMinutes() {
        IdempotentProperties a = DefaultEcServiceIdempotentProperties.generate("S", param("a", 1, 1, "r1", "B1"));
        IdempotentProperties b = DefaultEcServiceIdempotentProperties.generate("S", param("b", 2, 2, "r2", "B1"));
        IdempotentProperties c = DefaultEcServiceIdempotentProperties.generate("S", param("a", 1, 1, "r1", "B2"));
        assertEquals(a.getIdempotentKey(), b.getIdempotentKey());
        assertNotEquals(a.getIdempotentKey(), c.getIdempotentKey());
        // Forty minutes is 40 × 60 × 1000 = 2,400,000 milliseconds.
        assertEquals(40 * 60 * 1000L, a.getAlivedTime());
    }

    private static CommonParam branchParam(String userName, Object billId) {
        CommonParam p = new CommonParam();
        p.put("userName", userName);
        p.put("entityNumber", "pm_purorderbill");
        p.put("billid", billId);
        p.put("todoOpList", "[\"submit\"]");
        return p;
    }

    @Test
    void keyOfABranchParamFollowsItsValues() {
        String a = DefaultEcServiceIdempotentProperties.generate("S", branchParam("a", 1L)).getIdempotentKey();
        // Only userName differs from a, so the key matches; on the next line billid changes from 1
        // to 2 and the key differs.
        assertEquals(a, DefaultEcServiceIdempotentProperties.generate("S", branchParam("b", 1L)).getIdempotentKey());
        assertNotEquals(a, DefaultEcServiceIdempotentProperties.generate("S", branchParam("a", 2L)).getIdempotentKey());
    }
}
