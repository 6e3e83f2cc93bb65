// Stand-in of the host platform: hands a list its rows page by page.
package kd.bos.mvc.list;

import kd.bos.dataentity.entity.DynamicObjectCollection;

public class ListDataProvider {

    public DynamicObjectCollection getData(int startRowIndex, int pageSize) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
