/*
 * After a retry on a contract push record, redraws the execution-result fields so the open form
 * shows the values that the retry wrote.
 */
package kd.scmc.iscc.formplugin.ctautopush;

import java.util.Arrays;
import java.util.List;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.form.events.AfterDoOperationEventArgs;

public class CtAutoPushRecordEditPlugin extends AbstractBillPlugIn {

    /**
     * These are the execution fields that a retry can change; each is redrawn separately.
     */
    private static final List<String> REFRESH_KEYS = Arrays.asList(
            "exectraceid",
            "exectime",
            "execendtime",
            "execstatus",
            "execcount",
            "tarbillids",
            "errormsg");

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // 合同下推记录重试, 需要重新加载字段值
        if ("retry".equals(afterDoOperationEventArgs.getOperateKey())) {
            for (String refreshKey : REFRESH_KEYS) {
                this.getView().updateView(refreshKey);
            }
        }
    }

}
