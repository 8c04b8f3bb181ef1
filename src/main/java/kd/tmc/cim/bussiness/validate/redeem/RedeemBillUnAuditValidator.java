/*
 * Checks each redeem bill before it is unaudited and records an error message for every rule it
 * breaks, without stopping at the first. The rules are: already sent to the bank interface,
 * already resubmitted after failure, a later redeem exists on the same financial bill, a receipt
 * bill is linked, a pushed revenue bill is blocked, a renewal subscription has downstream bills,
 * and the bill was created by initialization. getSelector adds the fields that validate reads from
 * each entity. The revenue rule delegates to validateRevenueExistsDownStream and to
 * RedeemBillHelper.checkIsLastRevenue.
 */
package kd.tmc.cim.bussiness.validate.redeem;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.cim.common.enums.CimEntityEnum;
import kd.tmc.cim.common.helper.RedeemBillHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 理财赎回单：反审核校验
 */
public class RedeemBillUnAuditValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("finbillno");
        selector.add("count");
        selector.add("isrevenue");
        selector.add("id");
        selector.add("isrenewal");
        selector.add("bebankstatus");
        selector.add("isresubmit");
        selector.add("ispushrev");
        selector.add("isinit");
        return selector;
    }

    public void validate(ExtendedDataEntity[] dataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject redeem = dataEntity.getDataEntity();
            // 已提交银企时，不允许反审核
            String beBankStatus = redeem.getString("bebankstatus");
            // Any non-empty bebankstatus value blocks the unaudit, whatever that status is.
            if (EmptyUtil.isNoEmpty(beBankStatus)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("已提交银企，不允许反审核。", "RedeemBillUnAuditValidator_4", "tmc-cim-business"));
            }
            // 已失败重提时，不允许反审核
            boolean isResubmit = redeem.getBoolean("isresubmit");
            if (isResubmit) {
                addErrorMessage(dataEntity, ResManager.loadKDString("已失败重提，不允许反审核。", "RedeemBillUnAuditValidator_6", "tmc-cim-business"));
            }
            //同一理财单存在赎回次数更大的赎回单时，不允许反审核
            int count = redeem.getInt("count");
            //理财单
            DynamicObject finBillF7 = redeem.getDynamicObject("finbillno");
            QFilter qFilter  = new QFilter("finbillno", "=", finBillF7.getPkValue());
            // This matches redeems on the same financial bill with a higher count. Example:
            // unauditing redeem number 2 while redeem number 3 exists on that bill gives an error,
            // so redeems must be undone from the latest back.
            qFilter.and(new QFilter("count", ">", count));
            //不是最后一笔赎回
            boolean exists = TmcDataServiceHelper.exists(CimEntityEnum.cim_redeem.getValue(), qFilter.toArray());
            if (exists) {
                addErrorMessage(dataEntity, ResManager.loadKDString("不是最后一笔赎回，请按照时间顺序反审核。",
                        "RedeemBillUnAuditValidator_1", "tmc-cim-business"));
            }
            // 只校验下游收款单，不校验其他下游单据
            DynamicObject targetBill = TmcBotpHelper.getTargetBill(CimEntityEnum.cim_redeem.getValue(),
                    redeem.getPkValue(), CimEntityEnum.cas_recbill.getValue());
            // Only a downstream cas_recbill is checked here; other downstream bill types do not
            // block this step.
            if (EmptyUtil.isNoEmpty(targetBill)) {
                addErrorMessage(dataEntity, ResManager.loadKDString("已被收款单关联，请先删除下游单据再做反审核。",
                        "RedeemBillUnAuditValidator_2","tmc-cim-business"));
            }
            // 赎回勾选收益且收益已下推时，校验对应的收益单
            boolean isRevenue = redeem.getBoolean("isrevenue");
            boolean isPushRev = redeem.getBoolean("ispushrev");
            // Revenue bills are checked only when the redeem both included revenue and has pushed
            // it.
            if (isRevenue && isPushRev) {
                // 1、取赎回单对应的收益单
                QFilter redeemFilter = new QFilter("redeemid", "=", redeem.getLong("id"));
                // The query has no ordering and no row limit, and only the first id returned is
                // used.
                List<Object> revenueIds = QueryServiceHelper.queryPrimaryKeys(CimEntityEnum.cim_revenue.getValue(), new QFilter[]{
                        redeemFilter}, "", -1);
                if (EmptyUtil.isNoEmpty(revenueIds)) {
                    // 2、加载收益单
                    DynamicObject revBill = TmcDataServiceHelper.loadSingle(revenueIds.get(0), CimEntityEnum.cim_revenue.getValue());
                    // 3、校验当前收益单是否存在下游单据
                    validateRevenueExistsDownStream(dataEntity, revBill);
                    // 4、校验当前收益单是否为最新一笔
                    String checkRev = RedeemBillHelper.checkIsLastRevenue(finBillF7.getPkValue(), revBill, "revenue");
                    // A non-empty message returned by the helper means the revenue is not the
                    // latest one, and that message is shown as it is.
                    if (EmptyUtil.isNoEmpty(checkRev)) {
                        addErrorMessage(dataEntity, checkRev);
                    }
                }
            }
            // 赎回单续期生成的理财申购单已有下游单据时，该赎回单不允许反审核
            // 校验逻辑：按理财单号及申购单上的续期标识，查询续期生成的申购单。
            boolean isRenewal = redeem.getBoolean("isrenewal");
            if(isRenewal){
                // The renewal subscription is found by its sourbillno matching the financial
                // bill's number and by its isrenewal flag set to 1.
                QFilter finFilter = new QFilter("sourbillno", "=", finBillF7.getString("number"));
                finFilter.and("isrenewal","=","1");
                DynamicObject finBill = TmcDataServiceHelper.loadSingle(CimEntityEnum.cim_finsubscribe.getValue(), "id", finFilter.toArray());
                // 查询申购单的下游单据
                if(EmptyUtil.isNoEmpty(finBill)) {
                    Map<String, HashSet<Long>> botpMap = BFTrackerServiceHelper.findTargetBills(CimEntityEnum.cim_finsubscribe.getValue(), new Long[]{
                            finBill.getLong("id")});
                    // findTargetBills returns target ids grouped by entity name. Entries under
                    // cim_finsubscribe itself are dropped, so only bills of other types count as
                    // downstream.
                    Object[] downbillIds = botpMap.entrySet().stream()
                            .filter(o -> !CimEntityEnum.cim_finsubscribe.getValue().equals(o.getKey()))
                            .map(Map.Entry::getValue).flatMap(Collection::stream).toArray();
                    if (downbillIds.length > 0) {
                        addErrorMessage(dataEntity, ResManager.loadKDString("续期的理财申购单已生成下游单据，请先删除下游单据后再操作。",
                                "RedeemBillUnAuditValidator_3", "tmc-cim-business"));
                    }
                }
            }
            Map<String,String> opMap = this.getOption().getVariables();
            // 初始化生成的单据，未传入跳过标识时不允许反审核
            if(redeem.getBoolean("isinit")
                    && EmptyUtil.isEmpty(opMap.get("pass_isinit_validate"))){
                addErrorMessage(dataEntity,ResManager.loadKDString("初始化生成的赎回单，只能在申购初始化单操作反审核。",
                        "RedeemBillUnAuditValidator_7",
                        "tmc-cim-business"));
            }
        }
    }

    /**
     * Adds up to two errors for a revenue bill: one when it has live downstream receipt bills and
     * one when a voucher has already been generated. A null revenue bill adds nothing.
     */
    private void validateRevenueExistsDownStream(ExtendedDataEntity extData, DynamicObject revBill){
        if(EmptyUtil.isEmpty(revBill)){
            return;
        }
        String revBillNo = revBill.getString("billno");
        // 下游收款单只校验状态不为G、F的单据
        QFilter qFilter  = new QFilter("billstatus", "not in", Arrays.asList("G","F"));
        Map<String, QFilter> filterMap = new HashMap<>(8);
        filterMap.put("cas_recbill", qFilter);
        Map<Long, String> targetBillMsgMap = TmcBotpHelper.getTargetBillMsgMap("cim_revenue", Collections.singletonList(revBill.getLong("id")),
                null, null, filterMap);
        // The map is keyed by revenue id; its message is appended after a prefix carrying the
        // revenue bill number.
        if (EmptyUtil.isNoEmpty(targetBillMsgMap) && !targetBillMsgMap.isEmpty()) {
            String prefix = ResManager.loadKDString("收益单【%s】",
                    "RedeemBillUnAuditValidator_9", "tmc-cim-business", revBillNo);
            addErrorMessage(extData,prefix + targetBillMsgMap.get(revBill.getLong("id")));
        }
        // 收益单已生成凭证时，不允许反审核
        if(revBill.getBoolean("isvoucher")){
            addErrorMessage(extData,ResManager.loadKDString("收益单【%s】已生成凭证，请检查。",
                    "RedeemBillUnAuditValidator_10","tmc-cim-business", revBillNo));
        }
    }
}
