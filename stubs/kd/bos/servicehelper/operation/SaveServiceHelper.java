// Stand-in for the platform's save service: writes bills into the bill store.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BillStore;

public class SaveServiceHelper {
    public static void save(DynamicObject[] bills) {
        update(bills);
    }

    public static void update(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            BillStore.write(bill);
        }
    }
}
