/*
 * Opens a stored push record in its edit form and runs retry there, then selects the same record
 * in a list and runs retry again. It checks which fields the form redraws and the status value it
 * shows. It also checks that the list refreshes and that the stored execution count rises with
 * each retry.
 */
package kd.scmc.iscc.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.FormView;
import kd.bos.standin.Forms;
import kd.bos.standin.Host;
import kd.bos.standin.ListView;
import kd.bos.standin.Store;

class CtAutoPushRecordFormTest {

    @Test
    void retryRedrawsTheRecordAndRefreshesTheList() {
        Host.boot("t1", "acc1", 1L, 100L);
        DynamicObject rec = Store.newObject("iscc_ctautopush_record");
        rec.set("execstatus", "A");
        rec.set("execcount", 1);
        Store.save(rec);
        FormView form = Forms.edit("iscc_ctautopush_record", rec.getPkValue());
        form.operate("retry");
        assertTrue(form.updated().containsAll(
                Arrays.asList("exectraceid", "exectime", "execendtime", "execstatus", "execcount", "tarbillids", "errormsg")));
        // The containsAll check above would still pass if exectime were redrawn twice, so this
        // count pins it to exactly one update.
        assertEquals(1, form.updated().stream().filter("exectime"::equals).count());
        assertEquals("C", form.getModel().getValue("execstatus"));
        // Starts from the saved count of 1, so one retry from the form gives 2.
        assertEquals(2, ((Number) form.getModel().getValue("execcount")).intValue());

        ListView list = Forms.list("iscc_ctautopush_record");
        list.select(rec.getPkValue());
        list.operate("retry");
        // One list retry must trigger exactly one list refresh.
        assertEquals(1, list.refreshCount());
        // The list retry acts on the record the form already retried, so the stored count is 1
        // saved, plus 1 from the form, plus 1 from the list, which gives 3.
        assertEquals(3, Store.load("iscc_ctautopush_record", rec.getPkValue()).getInt("execcount"));
    }
}
