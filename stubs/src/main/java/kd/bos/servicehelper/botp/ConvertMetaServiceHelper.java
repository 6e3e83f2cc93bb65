// Stand-in of the host platform: the link table ids of entities and entries.
package kd.bos.servicehelper.botp;

import kd.bos.entity.botp.runtime.TableDefine;

public class ConvertMetaServiceHelper {
    public static TableDefine loadTableDefine(String entityNumber, String entityKey) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static TableDefine loadMainTableDefine(String entityNumber) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
