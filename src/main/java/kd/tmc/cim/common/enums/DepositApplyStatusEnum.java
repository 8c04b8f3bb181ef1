/*
 * Gives each apply status its one-letter code, returned by getValue.
 */
package kd.tmc.cim.common.enums;

/**
 * 理财申购服务单状态
 */
public enum DepositApplyStatusEnum {
    //待处理
    UNHANDLE("A"),
    //处理中
    HANDING("B"),
    //部分处理
    PARTHANDLED("C");

    private final String value;

    DepositApplyStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
