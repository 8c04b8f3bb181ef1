/*
 * After deposit deal bills are deleted, this reopens their source deposit bills and recomputes the
 * status of the service bills they were raised from. process runs writeBack first: it loads the
 * source bills named by srcdepositid, clears their isresubmit flag, removes the link between each
 * source's sourcebillid and the deleted bill, and saves them in one batch. writeBackApply then
 * looks at the deposit bills still left on each service bill, not counting the ones being deleted,
 * to choose its new applystatus. getSelector adds srcdepositid and apply so both steps can read
 * them from the passed entities.
 */
package kd.tmc.cim.bussiness.opservice.deposit;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cim.common.enums.DepositApplyStatusEnum;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.helper.TmcBotpHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 理财交易删除后处理：
 * 1、清除来源理财交易的失败重提标识，并删除与来源单的关联关系。
 * 2、理财申购单服务单状态调整。
 *
 */
public class DepositDealDeleteService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> selector = super.getSelector();
        selector.add("srcdepositid");
        selector.add("apply");
        return selector;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        //来源理财交易状态
        writeBack(dataEntities);

        //回写服务单状态
        writeBackApply(dataEntities);
    }

    private void writeBack(DynamicObject[] dataEntities) {
        // Each deleted bill adds one entry here, so the early return below only happens when no
        // bills are passed at all.
        Object[] srcDepositIds = Arrays.stream(dataEntities).map(v -> v.getLong("srcdepositid")).toArray();
        if (EmptyUtil.isEmpty(srcDepositIds)) {
            return;
        }
        DynamicObject[] srcDeposits = TmcDataServiceHelper.load(srcDepositIds, EntityMetadataCache.getDataEntityType("cim_deposit"));
        // Collectors.toMap throws if the loaded array holds the same id twice.
        Map<Long, DynamicObject> srcDepositMap = Arrays.stream(srcDeposits)
                .collect(Collectors.toMap(v -> v.getLong("id"), o -> o));
        for (DynamicObject depositBill : dataEntities) {
            Long srcDepositId = depositBill.getLong("srcdepositid");
            DynamicObject srcDepositBill = srcDepositMap.get(srcDepositId);
            // A deleted bill whose source bill was not loaded is skipped and changes nothing.
            if (!EmptyUtil.isEmpty(srcDepositBill)) {
                //清除失败重提标识
                srcDepositBill.set("isresubmit", false);
                // 来源单id
                Long sourcebillid = srcDepositBill.getLong("sourcebillid");
                if (EmptyUtil.isNoEmpty(sourcebillid)) {
                    //删除与来源单的关联关系
                    TmcBotpHelper.deleteRation("cim_deposit", sourcebillid, depositBill.getLong("id"));
                }
            }
        }
        // All loaded source bills are saved together after the loop, including any whose link call
        // was skipped.
        SaveServiceHelper.update(srcDeposits);
    }

    /**
     * 回写理财服务单状态
     * @param dataEntities 单据
     */
    private void writeBackApply(DynamicObject[] dataEntities){
        //服务单id
        List<Long> applyIdList = Arrays.stream(dataEntities)
                .filter(r-> EmptyUtil.isNoEmpty(r.getDynamicObject("apply")))
                .map(r-> r.getLong("apply.id"))
                .collect(Collectors.toList());
        // Returns early when no deleted bill references a service bill, so no query or save runs.
        if(EmptyUtil.isEmpty(applyIdList)){
            return;
        }
        //理财交易id
        List<Long> depIdList = Arrays.stream(dataEntities).map(r-> r.getLong("id")).collect(Collectors.toList());
        //服务单id过滤条件
        QFilter applyIdFilter = new QFilter("apply", "in", applyIdList);
        //非理财交易id过滤条件
        QFilter notCurrDepFilter = new QFilter("id", "not in", depIdList);
        //非本次理财交易的其他理财交易
        DynamicObjectCollection otherDepositBills = QueryServiceHelper.query("cim_deposit", "id,apply,billstatus",
                new QFilter[]{applyIdFilter, notCurrDepFilter});
        // Groups the remaining deposits by service bill id; a service bill with no remaining
        // deposits gets no group and so no entry in apply2StatMap.
        Map<Long, List<DynamicObject>> applyGroupMap = otherDepositBills.stream().collect(Collectors.groupingBy(r -> r.getLong("apply")));
        //单据服务单id、是否全部审核标识关系
        Map<Long, Boolean> apply2StatMap= new HashMap<>(applyGroupMap.size());
        for(Map.Entry<Long, List<DynamicObject>> entry : applyGroupMap.entrySet()){
            List<DynamicObject> otherDepList = entry.getValue();
            // One non-audited bill is enough to set FALSE. For example, remaining bills that are
            // audited and saved give FALSE.
            Boolean isAudit = Boolean.TRUE;
            //遍历验证其他单据是否审核,只要有一个不是审核状态，就跳出循环
            for(DynamicObject otherBill : otherDepList){
                if(!BillStatusEnum.isAudit(otherBill.getString("billstatus"))){
                    isAudit = Boolean.FALSE;
                    break;
                }
            }
            //服务单id、标识关系
            apply2StatMap.put(entry.getKey(), isAudit);
        }
        //本次理财交易对应的服务单集合
        DynamicObject[] applyBills = TmcDataServiceHelper.load("cim_deposit_apply", "id,applystatus",
                new QFilter[]{new QFilter("id", "in", applyIdList)});
        for(DynamicObject applyBill : applyBills){
            //初始状态
            String applyState = DepositApplyStatusEnum.UNHANDLE.getValue();
            // This is null when no other deposit remains on the service bill, so the status stays
            // UNHANDLE.
            Boolean isDbAudit = apply2StatMap.get(applyBill.getLong("id"));
            //服务单还存在其他理财交易单
            if (EmptyUtil.isNoEmpty(isDbAudit)) {
                //其他理财交易全部审核为部分处理，否则为处理中
                applyState = isDbAudit ? DepositApplyStatusEnum.PARTHANDLED.getValue() : DepositApplyStatusEnum.HANDING.getValue();
            }
            applyBill.set("applystatus", applyState);
        }
        SaveServiceHelper.update(applyBills);
    }
}
