// Stand-in of the host platform: creates the user-defined functions an expression names (the stand-in has none).
package kd.bos.entity.function;

import java.util.Set;

import kd.bos.entity.formula.BOSExpressionContext;

public class ExprFuncCreator {
    public static BOSUDFunction[] createUDFunctions(Set<String> funcNames, FunctionManage functionManage,
            BOSExpressionContext context) {
        if (funcNames == null || funcNames.isEmpty()) {
            return new BOSUDFunction[0];
        }
        throw new UnsupportedOperationException("The stand-in has no user-defined functions: " + funcNames);
    }
}
