// Stand-in of the host platform: org structure look-ups.
package kd.bos.servicehelper.org;

import java.util.List;

public class OrgUnitServiceHelper {

    public static List<Long> getFromOrgs(String fromViewType, Long orgId, String toViewType, boolean includeSelf) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
