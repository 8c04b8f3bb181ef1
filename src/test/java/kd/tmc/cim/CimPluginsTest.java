/*
 * Tests the deposit-deal delete service and the redeem unaudit validator on bills built with the
 * example's bill and load helpers. Each test starts from an empty store and link table holding
 * only subscription 10 (FIN-10) in fin. delete and unaudit each run one plug-in on bills loaded
 * with its own selector, and stored reads one field back afterwards. unaudit returns a redeem's
 * messages as text, or "null" when it has none.
 */
package kd.tmc.cim;

import static kd.bos.servicehelper.botp.BFTrackerServiceHelper.addLink;
import static kd.tmc.cim.example.CimPluginExample.bill;
import static kd.tmc.cim.example.CimPluginExample.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.BillStore;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.cim.bussiness.opservice.deposit.DepositDealDeleteService;
import kd.tmc.cim.bussiness.validate.redeem.RedeemBillUnAuditValidator;
import kd.tmc.cim.common.helper.RedeemBillHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

public class CimPluginsTest {
    private DynamicObject fin;

    @Before
    public void clear() {
        // The store and link table are static, so without clearing them, bills and links would
        // leak from one test into the next.
        BillStore.clear();
        BFTrackerServiceHelper.clear();
        fin = bill("cim_finsubscribe", 10, "number", "FIN-10");
    }

    private static void delete(Long... ids) {
        DepositDealDeleteService service = new DepositDealDeleteService();
        service.process(load("cim_deposit", service.getSelector(), ids));
    }

    private static Object stored(String entity, long id, String field) {
        return TmcDataServiceHelper.loadSingle(id, entity).get(field);
    }

    private static String unaudit(String pass, long id) {
        RedeemBillUnAuditValidator validator = new RedeemBillUnAuditValidator();
        validator.getOption().getVariables().put("pass_isinit_validate", pass);
        validator.validate(Arrays.stream(load("cim_redeem", validator.getSelector(), id))
                .map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
        return String.valueOf(validator.getErrorMessages().get(id));
    }

    @Test
    public void deletingAResubmittedDealWritesBackItsSourceAndApply() {
        DynamicObject apply = bill("cim_deposit_apply", 100);
        bill("cim_deposit", 1, "isresubmit", true, "sourcebillid", 100L, "apply", apply, "billstatus", "C");
        // Deleting deal 2 leaves audited deal 1 as the apply's only deal, so the apply status is
        // expected to read C.
        bill("cim_deposit", 2, "srcdepositid", 1L, "apply", apply);
        addLink("cim_deposit_apply", 100L, "cim_deposit", 1L);
        addLink("cim_deposit_apply", 100L, "cim_deposit", 2L);
        delete(2L);
        assertEquals(false, stored("cim_deposit", 1, "isresubmit"));
        assertEquals("{cim_deposit=[1]}", BFTrackerServiceHelper.findTargetBills("cim_deposit_apply", new Long[]{100L}).toString());
        assertEquals("C", stored("cim_deposit_apply", 100, "applystatus"));
    }

    @Test
    public void applyStatusFollowsTheDealsLeftAndMissingSourcesAreSkipped() {
        DynamicObject handing = bill("cim_deposit_apply", 200);
        // srcdepositid 99 names no stored deal, so deleting deal 3 must skip the write-back to a
        // source instead of failing.
        bill("cim_deposit", 3, "apply", handing, "srcdepositid", 99L);
        bill("cim_deposit", 4, "apply", handing, "billstatus", "C");
        bill("cim_deposit", 5, "apply", handing, "billstatus", "B");
        bill("cim_deposit", 6, "apply", bill("cim_deposit_apply", 300), "billstatus", "C");
        // Apply 200 keeps an audited and a submitted deal and is expected to read B. Apply 300
        // keeps none and reads A.
        delete(3L, 6L);
        assertEquals("B", stored("cim_deposit_apply", 200, "applystatus"));
        assertEquals("A", stored("cim_deposit_apply", 300, "applystatus"));
    }

    @Test
    public void unauditReportsEveryBrokenRuleAndPassesTheLastCleanRedeem() {
        bill("cim_redeem", 1, "finbillno", fin, "count", 1, "bebankstatus", "B", "isresubmit", true, "isinit", true);
        bill("cim_redeem", 2, "finbillno", fin, "count", 2);
        // Redeem 3 has the highest count but belongs to another subscription, so redeem 2 still
        // counts as the last redeem of subscription 10.
        bill("cim_redeem", 3, "finbillno", bill("cim_finsubscribe", 11), "count", 3);
        bill("cas_recbill", 41);
        addLink("cim_redeem", 1L, "cas_recbill", 41L);
        addLink("cim_redeem", 2L, "cim_revenue", 41L);
        assertTrue(unaudit(null, 1).matches("\\[已提交银企[^,]*, 已失败重提[^,]*, 不是最后一笔赎回[^,]*, 已被收款单关联[^,]*, 初始化[^,]*]"));
        assertTrue(unaudit("1", 1).endsWith("再做反审核。]"));
        assertEquals("null", unaudit(null, 2));
    }

    @Test
    public void pushedRevenueMustHaveNoOpenReceiptNoVoucherAndBeTheLatest() {
        bill("cim_redeem", 1, "finbillno", fin, "isrevenue", true, "ispushrev", true);
        DynamicObject rev = bill("cim_revenue", 31, "billno", "REV-31", "redeemid", 1L, "finbillno", fin,
                "revenuetype", "revenue", "bizdate", new Date(1000), "isvoucher", true);
        // Revenue 32 is later but of another type, and 33 is later but on another subscription, so
        // 31 is still the latest.
        bill("cim_revenue", 32, "finbillno", fin, "revenuetype", "other", "bizdate", new Date(2000));
        bill("cim_revenue", 33, "finbillno", 11L, "revenuetype", "revenue", "bizdate", new Date(2000));
        assertEquals("", RedeemBillHelper.checkIsLastRevenue(10L, rev, "revenue"));
        // Revenue 34 is later with the same subscription and type, so from here 31 is no longer
        // the latest.
        bill("cim_revenue", 34, "finbillno", fin, "revenuetype", "revenue", "bizdate", new Date(2000));
        bill("cas_recbill", 41, "billno", "REC-41", "billstatus", "C");
        bill("cas_recbill", 42, "billno", "REC-42", "billstatus", "F");
        bill("cas_recbill", 43, "billno", "REC-43", "billstatus", "G");
        addLink("cim_revenue", 31L, "cas_recbill", 41L);
        addLink("cim_revenue", 31L, "cas_recbill", 42L);
        addLink("cim_revenue", 31L, "cas_recbill", 43L);
        // The lookahead rejects REC-42 and REC-43, so of the receipts in statuses C, F and G, only
        // the C one may be named.
        assertTrue(unaudit(null, 1).matches("(?!.*REC-4[23])\\[收益单【REV-31】[^,]*REC-41[^,]*, [^,]*凭证[^,]*, [^,]*最新[^,]*]"));
        // Rewrites only ispushrev on stored redeem 1. With it off, the revenue checks no longer
        // apply.
        bill("cim_redeem", 1, "ispushrev", false);
        assertEquals("null", unaudit(null, 1));
    }

    @Test
    public void renewalSubscriptionMustHaveNoDownstreamBillOfAnotherEntity() {
        bill("cim_redeem", 1, "finbillno", fin, "isrenewal", true);
        // Subscription 13 names FIN-10 but is not a renewal, and renewal 12 links only to another
        // subscription, so neither counts yet.
        bill("cim_finsubscribe", 13, "sourbillno", "FIN-10");
        bill("cim_finsubscribe", 12, "sourbillno", "FIN-10", "isrenewal", true);
        addLink("cim_finsubscribe", 12L, "cim_finsubscribe", 14L);
        addLink("cim_finsubscribe", 13L, "cim_deposit", 15L);
        assertEquals("null", unaudit(null, 1));
        // A link from a renewal subscription to a deal is what raises the renewal message.
        addLink("cim_finsubscribe", 12L, "cim_deposit", 16L);
        assertTrue(unaudit(null, 1).contains("续期"));
    }
}
