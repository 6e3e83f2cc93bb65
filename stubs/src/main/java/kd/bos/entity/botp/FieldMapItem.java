// Stand-in of the host platform: one field mapping of a convert rule.
package kd.bos.entity.botp;

public class FieldMapItem {
    private String targetFieldKey;
    private String sourceFieldKey;
    private FieldConvertType fieldConvertType;
    private CRFormula formula;
    private CRValByConditions valByConditions;
    private CRFormula constant;

    public String getTargetFieldKey() {
        return targetFieldKey;
    }

    public void setTargetFieldKey(String targetFieldKey) {
        this.targetFieldKey = targetFieldKey;
    }

    public String getSourceFieldKey() {
        return sourceFieldKey;
    }

    public void setSourceFieldKey(String sourceFieldKey) {
        this.sourceFieldKey = sourceFieldKey;
    }

    public FieldConvertType getFieldConvertType() {
        return fieldConvertType;
    }

    public void setFieldConvertType(FieldConvertType fieldConvertType) {
        this.fieldConvertType = fieldConvertType;
    }

    public CRFormula getFormula() {
        return formula;
    }

    public void setFormula(CRFormula formula) {
        this.formula = formula;
    }

    public CRValByConditions getValByConditions() {
        return valByConditions;
    }

    public void setValByConditions(CRValByConditions valByConditions) {
        this.valByConditions = valByConditions;
    }

    public CRFormula getConstant() {
        return constant;
    }

    public void setConstant(CRFormula constant) {
        this.constant = constant;
    }
}
