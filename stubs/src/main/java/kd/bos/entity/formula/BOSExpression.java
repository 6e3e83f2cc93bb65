// Stand-in of the host platform: a parsed expression (the variables and functions it names).
package kd.bos.entity.formula;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.formula.FormulaEngine;

public class BOSExpression {
    private static final Pattern CALL = Pattern.compile("(?<![\\w.])([A-Za-z_]\\w*)\\s*\\(");
    private final String expression;

    public BOSExpression(String expression) {
        this.expression = expression;
    }

    public Set<String> getVars() {
        return new LinkedHashSet<>(Arrays.asList(FormulaEngine.extractVariables(expression)));
    }

    /** The names called as functions, name(...), outside quoted text. */
    public Set<String> getFuncs() {
        Set<String> funcs = new LinkedHashSet<>();
        Matcher m = CALL.matcher(expression.replaceAll("'[^']*'|\"[^\"]*\"", "''"));
        while (m.find()) {
            if (!m.group(1).matches("(?i)and|or|not")) {
                funcs.add(m.group(1));
            }
        }
        return funcs;
    }
}
