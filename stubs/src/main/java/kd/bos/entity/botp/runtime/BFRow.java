// Stand-in of the host platform: a link between a row and its source row.
package kd.bos.entity.botp.runtime;

public class BFRow {
    private BFRowId sId;

    public BFRow(BFRowId sId) {
        this.sId = sId;
    }

    public BFRowId getSId() {
        return sId;
    }
}
