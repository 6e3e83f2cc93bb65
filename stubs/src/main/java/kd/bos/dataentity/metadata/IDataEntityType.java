// Stand-in of the host platform: the type of a data entity (a bill, an entry, a basedata).
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

public interface IDataEntityType {
    String getName();

    IDataEntityType getParent();

    DataEntityPropertyCollection getProperties();
}
