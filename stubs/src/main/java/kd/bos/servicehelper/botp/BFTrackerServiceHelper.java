// Stand-in of the host platform: reads the link rows of bills.
package kd.bos.servicehelper.botp;

import java.util.List;
import java.util.Map;

import kd.bos.entity.botp.runtime.BFRow;

public class BFTrackerServiceHelper {
    /** For each bill id, the links to its direct source rows. */
    public static Map<Long, List<BFRow>> findDirtSourceBills(String entityNumber, Long[] billIds) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
