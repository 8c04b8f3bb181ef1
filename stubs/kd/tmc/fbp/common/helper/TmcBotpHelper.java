// Stand-in for the treasury base library's bill link helper, over the link tracker and the bill store.
package kd.tmc.fbp.common.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BillStore;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;

public class TmcBotpHelper {
    public static void deleteRation(String targetEntity, Long sourceBillId, Long targetBillId) {
        BFTrackerServiceHelper.removeLinks(sourceBillId, targetEntity, targetBillId);
    }

    public static DynamicObject getTargetBill(String sourceEntity, Object sourcePk, String targetEntity) {
        HashSet<Long> targetIds = BFTrackerServiceHelper.findTargetBills(sourceEntity,
                new Long[]{((Number) sourcePk).longValue()}).get(targetEntity);
        return targetIds == null ? null : TmcDataServiceHelper.loadSingle(targetIds.iterator().next(), targetEntity);
    }

    public static Map<Long, String> getTargetBillMsgMap(String sourceEntity, List<Long> sourceIds, Object unusedA,
                                                        Object unusedB, Map<String, QFilter> targetFilters) {
        Map<Long, String> messages = new HashMap<>();
        for (Long sourceId : sourceIds) {
            List<String> billNos = new ArrayList<>();
            BFTrackerServiceHelper.findTargetBills(sourceEntity, new Long[]{sourceId}).forEach((entity, ids) -> {
                if (targetFilters.containsKey(entity)) {
                    QFilter[] filters = {new QFilter("id", "in", ids), targetFilters.get(entity)};
                    BillStore.find(entity, filters, "billno").forEach(bill -> billNos.add(bill.getString("billno")));
                }
            });
            if (!billNos.isEmpty()) {
                messages.put(sourceId, String.format("已生成下游单据【%s】，请先删除下游单据。", String.join("，", billNos)));
            }
        }
        return messages;
    }
}
