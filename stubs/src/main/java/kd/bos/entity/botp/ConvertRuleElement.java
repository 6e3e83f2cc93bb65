// Stand-in of the host platform: a convert rule (source and target bills, linked entries, field mappings).
package kd.bos.entity.botp;

public class ConvertRuleElement {
    private String sourceEntityNumber;
    private String targetEntityNumber;
    private LinkEntityPolicy linkEntityPolicy = new LinkEntityPolicy();
    private FieldMapPolicy fieldMapPolicy = new FieldMapPolicy();

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }

    public LinkEntityPolicy getLinkEntityPolicy() {
        return linkEntityPolicy;
    }

    public void setLinkEntityPolicy(LinkEntityPolicy linkEntityPolicy) {
        this.linkEntityPolicy = linkEntityPolicy;
    }

    public FieldMapPolicy getFieldMapPolicy() {
        return fieldMapPolicy;
    }

    public void setFieldMapPolicy(FieldMapPolicy fieldMapPolicy) {
        this.fieldMapPolicy = fieldMapPolicy;
    }
}
