// Stand-in of the host platform: orgs of a view the current user may use.
package kd.bos.servicehelper.org;

import java.util.List;
import java.util.Map;

public class OrgViewServiceHelper {

    public static List<Map<String, String>> getAllPermissionOrgs(String entityNumber, String orgViewType) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
