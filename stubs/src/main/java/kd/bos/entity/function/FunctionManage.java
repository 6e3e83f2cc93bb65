// Stand-in of the host platform: the registry of user-defined formula functions.
package kd.bos.entity.function;

public class FunctionManage {
    private static final FunctionManage INSTANCE = new FunctionManage();

    public static FunctionManage get() {
        return INSTANCE;
    }
}
