// Stand-in of the host platform: the link table ids of entities and entries.
package kd.bos.servicehelper.botp;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.botp.runtime.TableDefine;

/** A table id stands for one entity (head or entry) of a form; the same in every tenant, made from the keys. */
public class ConvertMetaServiceHelper {
    public static TableDefine loadTableDefine(String entityNumber, String entityKey) {
        String key = entityNumber + "." + entityKey;
        long id = 0;
        for (char c : key.toCharArray()) {
            id = id * 131 + c;
        }
        return new TableDefine(Math.abs(id % 1_000_000_000_000L) + 1);
    }

    /** The table of the form's main entry, the first whose rows carry links (a link entry below it); else of its head. */
    public static TableDefine loadMainTableDefine(String entityNumber) {
        for (EntityType type : EntityMetadataCache.getDataEntityType(entityNumber).getAllEntities().values()) {
            if (type instanceof LinkEntryType && type.getParent() instanceof EntryType) {
                return loadTableDefine(entityNumber, type.getParent().getName());
            }
        }
        return loadTableDefine(entityNumber, entityNumber);
    }
}
