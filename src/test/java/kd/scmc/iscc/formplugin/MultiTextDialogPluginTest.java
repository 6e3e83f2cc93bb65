/*
 * Opens the multi-line text dialog with a comma-separated custom parameter and checks the content
 * it shows and its length limit. Clicking OK closes the dialog and passes the content and the
 * button key back to the parent plugin's callback under the given action id.
 */
package kd.scmc.iscc.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.standin.FormView;
import kd.bos.standin.Forms;
import kd.bos.standin.Host;

class MultiTextDialogPluginTest {

    @Test
    void showsParamsAsLinesAndOkHandsThemBack() {
        Host.boot("t1", "acc1", 1L, 100L);
        // Records each close callback the parent plugin receives.
        List<ClosedCallBackEvent> heard = new ArrayList<>();
        AbstractFormPlugin parent = new AbstractFormPlugin() {
            @Override
            public void closedCallBack(ClosedCallBackEvent evt) {
                heard.add(evt);
            }
        };
        FormShowParameter p = new FormShowParameter();
        p.setFormId("iscc_multitext");
        p.setCustomParam("params", "a,b");
        p.setCloseCallBack(new CloseCallBack(parent, "billno"));
        FormView dialog = Forms.show(null, p);
        // The parameter "a,b" is split on commas and shown one value per line.
        assertEquals("a\nb", dialog.getModel().getValue("content"));
        assertEquals(2000, ((Map<?, ?>) dialog.controlMetadata("content").get("item")).get("maxlength"));

        dialog.click("btnok");
        assertTrue(dialog.isClosed());
        // The action id given to the CloseCallBack comes back unchanged.
        assertEquals("billno", heard.get(0).getActionId());
        Map<?, ?> data = (Map<?, ?>) heard.get(0).getReturnData();
        assertEquals("a\nb", data.get("content"));
        assertEquals("btnok", data.get("operateType"));
    }
}
