// Stand-in for the treasury base library's bill statuses: A saved, B submitted, C audited.
package kd.tmc.fbp.common.enums;

public enum BillStatusEnum {
    SAVE("A"), SUBMIT("B"), AUDIT("C");

    private final String value;

    BillStatusEnum(String value) {
        this.value = value;
    }

    public static boolean isAudit(String status) {
        return AUDIT.value.equals(status);
    }
}
