// Stand-in of the host platform: evaluates Excel-style formulas with variables, handed on to commons-jexl3.
package kd.bos.formula;

import java.math.BigDecimal;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.MapContext;

import kd.bos.entity.function.BOSUDFunction;

/**
 * Formulas are JEXL expressions; the Excel forms "=", "<>", AND, OR and NOT are read as "==", "!=", and, or,
 * not; numbers come back as BigDecimal, as in a spreadsheet. Variables may be dotted field keys ("billentry.qty"); an unset variable is null.
 */
public class FormulaEngine {
    private static final JexlEngine JEXL = new JexlBuilder().strict(false).silent(false).create();

    public static Object execExcelFormula(String formula, Map<String, Object> variables) {
        return execExcelFormula(formula, variables, null);
    }

    public static Object execExcelFormula(String formula, Map<String, Object> variables, BOSUDFunction[] functions) {
        MapContext context = new MapContext();
        if (variables != null) {
            for (Map.Entry<String, Object> v : variables.entrySet()) {
                context.set(v.getKey(), v.getValue());
            }
        }
        Object result = JEXL.createScript(toJexl(formula)).execute(context);
        return result instanceof Number && !(result instanceof BigDecimal) ? new BigDecimal(result.toString()) : result;
    }

    /** The variable names the formula uses. */
    public static String[] extractVariables(String formula) {
        Set<String> names = new LinkedHashSet<>();
        for (List<String> path : JEXL.createScript(toJexl(formula)).getVariables()) {
            names.add(String.join(".", path));
        }
        return names.toArray(new String[0]);
    }

    /** The formula with its Excel operators turned into JEXL ones; quoted text is left as it is. */
    static String toJexl(String formula) {
        StringBuilder out = new StringBuilder();
        int n = formula.length();
        for (int i = 0; i < n; i++) {
            char c = formula.charAt(i);
            if (c == '\'' || c == '"') {
                int end = formula.indexOf(c, i + 1);
                end = end < 0 ? n - 1 : end;
                out.append(formula, i, end + 1);
                i = end;
            } else if (c == '<' && i + 1 < n && formula.charAt(i + 1) == '>') {
                out.append("!=");
                i++;
            } else if (c == '=') {
                char prev = i > 0 ? formula.charAt(i - 1) : ' ';
                char next = i + 1 < n ? formula.charAt(i + 1) : ' ';
                boolean plain = "=<>!".indexOf(prev) < 0 && "=~^$".indexOf(next) < 0;
                out.append(plain ? "==" : "=");
            } else if (Character.isLetter(c) && (i == 0 || !Character.isLetterOrDigit(formula.charAt(i - 1))
                    && formula.charAt(i - 1) != '_' && formula.charAt(i - 1) != '.')) {
                int end = i;
                while (end < n && (Character.isLetterOrDigit(formula.charAt(end)) || formula.charAt(end) == '_')) {
                    end++;
                }
                String word = formula.substring(i, end);
                out.append("AND".equals(word) || "OR".equals(word) || "NOT".equals(word) ? word.toLowerCase() : word);
                i = end - 1;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
