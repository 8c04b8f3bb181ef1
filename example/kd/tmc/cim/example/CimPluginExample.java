/*
 * Builds two scenarios in the bill store and link table, runs the deposit-deal delete service over
 * the first and the redeem unaudit validator over the second, and prints the stored state and
 * messages each leaves. bill writes a bill at once and returns it, so later bills can hold it as a
 * reference field, and load reads bills back with only the fields a plug-in's selector names.
 * Every bill and link has to exist before load runs, and the store is never cleared, so the redeem
 * bills sit beside the deposit bills.
 */
package kd.tmc.cim.example;

import static kd.bos.servicehelper.botp.BFTrackerServiceHelper.addLink;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.cim.bussiness.opservice.deposit.DepositDealDeleteService;
import kd.tmc.cim.bussiness.validate.redeem.RedeemBillUnAuditValidator;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;

/** Does the platform's part: stores bills, loads them with a plug-in's selector, runs it, prints the result. */
public class CimPluginExample {

    /**
     * Takes alternating field names and values, so ("billstatus", "C") sets billstatus to C, and
     * an odd count throws ArrayIndexOutOfBoundsException. Saving an entity and id again updates
     * the stored bill, as the test does to turn off ispushrev.
     */
    public static DynamicObject bill(String entity, long id, Object... nameValues) {
        DynamicObject bill = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        bill.set("id", id);
        for (int i = 0; i < nameValues.length; i += 2) {
            bill.set((String) nameValues[i], nameValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{bill});
        return bill;
    }

    /**
     * The selector becomes one comma-separated field list, so [a, b] gives "a,b", and ids that
     * match no stored bill are simply absent from the result.
     */
    public static DynamicObject[] load(String entity, List<String> selector, Long... ids) {
        return TmcDataServiceHelper.load(entity, String.join(",", selector),
                new QFilter("id", "in", Arrays.asList(ids)).toArray());
    }

    public static void main(String[] args) {
        // Deal 2 resubmits deal 1, both pushed from apply 100; deleting 2, 3 and 6 leaves apply 100 an
        // audited deal, apply 200 an audited and a saved one, apply 300 none.
        DynamicObject apply100 = bill("cim_deposit_apply", 100);
        DynamicObject apply200 = bill("cim_deposit_apply", 200);
        DynamicObject apply300 = bill("cim_deposit_apply", 300);
        bill("cim_deposit", 1, "isresubmit", true, "sourcebillid", 100L, "apply", apply100, "billstatus", "C");
        // srcdepositid 1 makes deal 2 the resubmission of deal 1, and the test expects deleting it
        // to set deal 1's isresubmit back to false.
        bill("cim_deposit", 2, "srcdepositid", 1L, "apply", apply100, "billstatus", "C");
        bill("cim_deposit", 3, "apply", apply200, "billstatus", "C");
        bill("cim_deposit", 4, "apply", apply200, "billstatus", "C");
        bill("cim_deposit", 5, "apply", apply200, "billstatus", "A");
        bill("cim_deposit", 6, "apply", apply300, "billstatus", "C");
        addLink("cim_deposit_apply", 100L, "cim_deposit", 1L);
        addLink("cim_deposit_apply", 100L, "cim_deposit", 2L);
        DepositDealDeleteService service = new DepositDealDeleteService();
        // The three deals belong to three different applies, so one call has to update each
        // apply's status on its own.
        service.process(load("cim_deposit", service.getSelector(), 2L, 3L, 6L));
        System.out.println("deal 1 isresubmit: " + TmcDataServiceHelper.loadSingle(1L, "cim_deposit").get("isresubmit"));
        System.out.println("links of apply 100: " + BFTrackerServiceHelper.findTargetBills("cim_deposit_apply", new Long[]{100L}));
        for (long id = 100; id <= 300; id += 100) {
            System.out.println("apply " + id + " applystatus: " + TmcDataServiceHelper.loadSingle(id, "cim_deposit_apply").get("applystatus"));
        }

        // Redeem 21 is sent to the bank and not the last; 22's revenue 31 has a receipt, a voucher and a
        // later revenue; 23 is resubmitted, initial, has a receipt and a renewal with a downstream deal.
        DynamicObject fin10 = bill("cim_finsubscribe", 10, "number", "FIN-10");
        // count orders the redeems of one subscription. In the test, count 1 beside count 2 on the
        // same subscription is reported as not the last redeem.
        bill("cim_redeem", 21, "finbillno", fin10, "count", 1, "bebankstatus", "B");
        bill("cim_redeem", 22, "finbillno", fin10, "count", 2, "isrevenue", true, "ispushrev", true);
        bill("cim_revenue", 31, "billno", "REV-31", "redeemid", 22L, "finbillno", fin10, "revenuetype", "revenue",
                "bizdate", new Date(1000), "isvoucher", true);
        // Same subscription and type as revenue 31 with a later bizdate, so checkIsLastRevenue
        // reports 31 as not the latest.
        bill("cim_revenue", 32, "finbillno", fin10, "revenuetype", "revenue", "bizdate", new Date(2000));
        bill("cas_recbill", 41, "billno", "REC-41", "billstatus", "C");
        bill("cas_recbill", 42, "billno", "REC-42", "billstatus", "G");
        addLink("cim_revenue", 31L, "cas_recbill", 41L);
        addLink("cim_revenue", 31L, "cas_recbill", 42L);
        bill("cim_redeem", 23, "finbillno", bill("cim_finsubscribe", 11, "number", "FIN-11"), "count", 1,
                "isresubmit", true, "isinit", true, "isrenewal", true);
        addLink("cim_redeem", 23L, "cas_recbill", 41L);
        // Subscription 13 is a renewal naming FIN-11 as its source, and its link to deal 7 is a
        // downstream bill of another entity, which the test shows raises the renewal message for
        // redeem 23.
        bill("cim_finsubscribe", 13, "sourbillno", "FIN-11", "isrenewal", true);
        addLink("cim_finsubscribe", 13L, "cim_deposit", 7L);
        bill("cim_redeem", 24, "finbillno", bill("cim_finsubscribe", 12, "number", "FIN-12"), "count", 1);
        for (String pass : new String[]{null, "1"}) {
            // A fresh validator for each pass, so the messages of the null pass do not carry into
            // the "1" pass.
            RedeemBillUnAuditValidator validator = new RedeemBillUnAuditValidator();
            validator.getOption().getVariables().put("pass_isinit_validate", pass);
            validator.validate(Arrays.stream(load("cim_redeem", validator.getSelector(), 21L, 22L, 23L, 24L))
                    .map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
            System.out.println("unaudit, pass_isinit_validate " + pass + ":");
            for (long id = 21; id <= 24; id++) {
                System.out.println("redeem " + id + ": " + validator.getErrorMessages().getOrDefault(id, Arrays.asList()));
            }
        }
    }
}
