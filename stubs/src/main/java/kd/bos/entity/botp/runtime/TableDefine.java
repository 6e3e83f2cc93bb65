// Stand-in of the host platform: the table id that links record for an entity or entry.
package kd.bos.entity.botp.runtime;

public class TableDefine {
    private Long tableId;
    private String entityNumber;
    private String entityKey;

    public TableDefine(Long tableId, String entityNumber, String entityKey) {
        this.tableId = tableId;
        this.entityNumber = entityNumber;
        this.entityKey = entityKey;
    }

    public Long getTableId() {
        return tableId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public String getEntityKey() {
        return entityKey;
    }
}
