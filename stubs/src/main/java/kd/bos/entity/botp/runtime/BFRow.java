// Stand-in of the host platform: a link between a row and its source row.
package kd.bos.entity.botp.runtime;

public class BFRow {
    private BFRowId id;
    private BFRowId sId;

    public BFRow(BFRowId id, BFRowId sId) {
        this.id = id;
        this.sId = sId;
    }

    public BFRowId getId() {
        return id;
    }

    public BFRowId getSId() {
        return sId;
    }
}
