// Stand-in of the host platform: a parsed expression (the variables and functions it names).
package kd.bos.entity.formula;

import java.util.Set;

public class BOSExpression {
    private final String expression;

    public BOSExpression(String expression) {
        this.expression = expression;
    }

    public String getExpression() {
        return expression;
    }

    public Set<String> getVars() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }

    public Set<String> getFuncs() {
        throw new UnsupportedOperationException("stand-in: not yet");
    }
}
