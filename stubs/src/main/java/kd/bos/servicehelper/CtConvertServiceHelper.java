// Stand-in of the host platform: pushes bills to another tenant through a cross-tenant convert rule.
package kd.bos.servicehelper;

import kd.bos.entity.ctbotp.runtime.CtConvertOperationResult;
import kd.bos.entity.ctbotp.runtime.CtPushArgs;
import kd.bos.standin.CtConvert;

public class CtConvertServiceHelper {
    public static CtConvertOperationResult ctPush(CtPushArgs args) {
        return CtConvert.push(args);
    }
}
