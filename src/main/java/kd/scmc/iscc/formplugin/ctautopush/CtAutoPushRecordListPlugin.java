/*
 * After a retry from the push record list, runs the list's refresh operation so the rows show the
 * new execution results.
 */
package kd.scmc.iscc.formplugin.ctautopush;

import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;

public class CtAutoPushRecordListPlugin extends AbstractListPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Other operations do not trigger a refresh.
        if ("retry".equals(args.getOperateKey())) {
            this.getView().invokeOperation("refresh");
        }
    }

}
