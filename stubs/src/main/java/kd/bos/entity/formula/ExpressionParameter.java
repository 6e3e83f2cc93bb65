// Stand-in of the host platform: an expression to evaluate against a row data model.
package kd.bos.entity.formula;

public class ExpressionParameter {
    private final BOSExpression bosExpression;
    private final RowDataModel rowDataModel;

    public ExpressionParameter(String expression, RowDataModel rowDataModel) {
        this.bosExpression = new BOSExpression(expression);
        this.rowDataModel = rowDataModel;
    }

    public BOSExpression getBOSExpression() {
        return bosExpression;
    }
}
