// Stand-in of the host platform: org structure look-ups (from the bos_org rows: views, parent).
package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.Store;

public class OrgUnitServiceHelper {

    /** The orgs of the toViewType view found from orgId: itself (includeSelf) and the orgs below it by parent, in that order. */
    public static List<Long> getFromOrgs(String fromViewType, Long orgId, String toViewType, boolean includeSelf) {
        List<DynamicObject> orgs = Store.find("bos_org");
        List<Long> tree = new ArrayList<>();
        tree.add(orgId);
        for (int i = 0; i < tree.size(); i++) {
            for (DynamicObject org : orgs) {
                if (tree.get(i).equals(org.get("parent_id")) && !tree.contains(org.getPkValue())) {
                    tree.add((Long) org.getPkValue());
                }
            }
        }
        List<Long> found = new ArrayList<>();
        for (Long id : tree.subList(includeSelf ? 0 : 1, tree.size())) {
            for (DynamicObject org : orgs) {
                String views = org.getString("views");
                if (id.equals(org.getPkValue()) && views != null && Arrays.asList(views.split(",")).contains(toViewType)) {
                    found.add(id);
                }
            }
        }
        return found;
    }
}
