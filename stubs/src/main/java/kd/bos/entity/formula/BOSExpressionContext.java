// Stand-in of the host platform: the context user-defined functions of an expression run in (the row data model).
package kd.bos.entity.formula;

public class BOSExpressionContext {
    private final RowDataModel rowDataModel;

    public BOSExpressionContext(RowDataModel rowDataModel) {
        this.rowDataModel = rowDataModel;
    }
}
