// Stand-in of the host platform: the direction of a cross-tenant push.
package kd.bos.entity.ctbotp.constants;

public enum SyncTypeEnum {
    FORWARD("forward");

    private final String value;

    SyncTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
