// Stand-in of the host platform: evaluates Excel-style formulas with variables (later on commons-jexl3).
package kd.bos.formula;

import java.util.Map;

import kd.bos.entity.function.BOSUDFunction;

public class FormulaEngine {
    public static Object execExcelFormula(String formula, Map<String, Object> variables) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public static Object execExcelFormula(String formula, Map<String, Object> variables, BOSUDFunction[] functions) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    /** The variable names the formula uses. */
    public static String[] extractVariables(String formula) {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
