// Stand-in of the host platform: org view types; codes as the project's own calls use them ("03" sales, "10" settlement).
package kd.bos.servicehelper.org.model;

public enum OrgViewTypeEnum {
    IS_SALE("03"),
    IS_ACCOUNTING("10");

    private final String viewType;

    OrgViewTypeEnum(String viewType) {
        this.viewType = viewType;
    }

    public String getViewType() {
        return viewType;
    }
}
