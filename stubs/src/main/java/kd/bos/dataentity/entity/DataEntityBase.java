// Stand-in of the host platform: base of data entities; an entity knows its primary key value.
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
