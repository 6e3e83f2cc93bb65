// Stand-in of the host platform: stores bills directly (save) or through the save operation (saveOperate).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class SaveServiceHelper {

    public static Object[] save(DynamicObject[] dataEntities) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static OperationResult saveOperate(String entityNumber, DynamicObject[] dataEntities, OperateOption option) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
