// Stand-in of the host platform: basedata visibility by org.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    /** The basedata of the entity that the orgs may use: rows whose use org is one of them. */
    public static QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean flag) {
        return new QFilter("useorg", "in", orgIds);
    }
}
