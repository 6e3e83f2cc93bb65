// Stand-in of the host platform: the catalogue of operation types (read from host metadata).
package kd.bos.entity.operate;

public class OperationTypeCache {

    public static boolean isEntityOperation(String opTypeId) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
