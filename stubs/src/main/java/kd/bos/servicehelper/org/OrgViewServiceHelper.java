// Stand-in of the host platform: orgs of a view the current user may use.
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class OrgViewServiceHelper {

    /** The bos_org rows whose views (e.g. "02,03": 02 purchase, 03 sales, 10 settlement) hold the view type, each as {id}; every user may use every org. */
    public static List<Map<String, String>> getAllPermissionOrgs(String entityNumber, String orgViewType) {
        List<Map<String, String>> orgs = new ArrayList<>();
        for (DynamicObject org : Store.find("bos_org")) {
            String views = org.getString("views");
            if (views != null && Arrays.asList(views.split(",")).contains(orgViewType)) {
                orgs.add(Collections.singletonMap("id", String.valueOf(org.getPkValue())));
            }
        }
        return orgs;
    }
}
