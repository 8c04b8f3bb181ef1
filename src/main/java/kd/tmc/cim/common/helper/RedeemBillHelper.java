/*
 * Decides whether a revenue bill is the latest of its type for a subscription by asking whether
 * any revenue with the same subscription and type has a strictly later bizdate.
 */
package kd.tmc.cim.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.tmc.cim.common.enums.CimEntityEnum;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/**
 * 理财赎回单帮助类
 */
public class RedeemBillHelper {

    /**
     * 校验收益单是否为该理财单同类收益中最新的一笔
     * @return 是最新一笔时为空串，否则为提示信息
     */
    public static String checkIsLastRevenue(Object finBillId, DynamicObject revBill, String revenueType) {
        QFilter filter = new QFilter("finbillno", "=", finBillId);
        filter.and("revenuetype", "=", revenueType);
        // Strictly later only, so a revenue sharing revBill's bizdate does not block it. An empty
        // string means revBill is the latest.
        filter.and("bizdate", ">", revBill.get("bizdate"));
        if (TmcDataServiceHelper.exists(CimEntityEnum.cim_revenue.getValue(), filter.toArray())) {
            return ResManager.loadKDString("收益单【%s】不是最新一笔收益，请先处理其后的收益单。",
                    "RedeemBillHelper_0", "tmc-cim-common", revBill.getString("billno"));
        }
        return "";
    }
}
