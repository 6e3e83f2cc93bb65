// Stand-in of the host platform: one item of a conditional value (condition, value formula, constant flag).
package kd.bos.entity.botp;

public class CRValByCondition {
    private CRValByConditionType selectType;
    private CRCondition condition;
    private CRFormula formula;
    private int ifconstant;

    public CRValByConditionType getSelectType() {
        return selectType;
    }

    public void setSelectType(CRValByConditionType selectType) {
        this.selectType = selectType;
    }

    public CRCondition getCondition() {
        return condition;
    }

    public void setCondition(CRCondition condition) {
        this.condition = condition;
    }

    public CRFormula getFormula() {
        return formula;
    }

    public void setFormula(CRFormula formula) {
        this.formula = formula;
    }

    public int getIfconstant() {
        return ifconstant;
    }

    public void setIfconstant(int ifconstant) {
        this.ifconstant = ifconstant;
    }
}
