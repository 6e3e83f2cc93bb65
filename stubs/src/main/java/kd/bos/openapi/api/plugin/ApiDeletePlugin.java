// Stand-in of the host platform: plug-in of the standard delete API; narrows the filter of the rows to delete.
package kd.bos.openapi.api.plugin;

import java.util.Map;

import kd.bos.orm.query.QFilter;

public interface ApiDeletePlugin {

    default QFilter getFilter(QFilter filter, Map<String, Object> reqData) {
        return filter;
    }
}
