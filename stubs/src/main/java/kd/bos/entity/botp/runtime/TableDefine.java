// Stand-in of the host platform: the table id that links record for an entity or entry.
package kd.bos.entity.botp.runtime;

public class TableDefine {
    private Long tableId;

    public TableDefine(Long tableId) {
        this.tableId = tableId;
    }

    public Long getTableId() {
        return tableId;
    }
}
