// Stand-in of the host platform: basedata visibility by org.
package kd.bos.servicehelper.basedata;

import java.util.List;

import kd.bos.orm.query.QFilter;

public class BaseDataServiceHelper {

    public static QFilter getBaseDataFilter(String entityNumber, List<Long> orgIds, boolean flag) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
