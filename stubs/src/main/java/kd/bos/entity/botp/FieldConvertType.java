// Stand-in of the host platform: how a convert-rule field mapping gets its value.
package kd.bos.entity.botp;

public enum FieldConvertType {
    SourceField(0),
    Formula(1),
    ValByConditions(2),
    Constant(3);

    private final int value;

    FieldConvertType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
