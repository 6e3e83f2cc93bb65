// Stand-in of the host platform: the failures of one source entry row in a cross-tenant push.
package kd.bos.entity.ctbotp.runtime;

import java.util.ArrayList;
import java.util.List;

public class CtSourceRowReport {
    private int entrySeq;
    private List<String> failMessages = new ArrayList<>();

    public int getEntrySeq() {
        return entrySeq;
    }

    public List<String> getFailMessages() {
        return failMessages;
    }
}
