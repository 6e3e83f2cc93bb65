// Stand-in of the host platform: the type of a data entity (a bill, an entry, a basedata).
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
    String getName();

    IDataEntityType getParent();
}
