// Stand-in of the host platform: deletes the rows of an entity that match a filter.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entityNumber, QFilter[] filters) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
