// Stand-in of the host platform: one property (field, entry, reference) of a data entity type.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    LocaleString getDisplayName();

    IDataEntityType getParent();

    Class<?> getPropertyType();
}
