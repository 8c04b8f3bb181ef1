package kd.tmc.cim.common.enums;

/**
 * 理财模块用到的实体，常量名即实体标识
 */
public enum CimEntityEnum {
    //理财赎回单
    cim_redeem,
    //收款单
    cas_recbill,
    //理财收益单
    cim_revenue,
    //理财申购单
    cim_finsubscribe;

    public String getValue() {
        return name();
    }
}
