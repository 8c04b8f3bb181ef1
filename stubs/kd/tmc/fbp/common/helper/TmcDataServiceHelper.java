// Stand-in for the treasury base library's data service: bills loaded from the bill store.
package kd.tmc.fbp.common.helper;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BillStore;

public class TmcDataServiceHelper {
    public static DynamicObject[] load(Object[] ids, MainEntityType type) {
        return load(type.getName(), null, new QFilter("id", "in", Arrays.asList(ids)).toArray());
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return BillStore.find(entity, filters, fields).toArray(new DynamicObject[0]);
    }

    public static boolean exists(String entity, QFilter[] filters) {
        return !BillStore.find(entity, filters, "id").isEmpty();
    }

    public static DynamicObject loadSingle(Object pk, String entity) {
        return loadSingle(entity, null, new QFilter("id", "=", pk).toArray());
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        List<DynamicObject> bills = BillStore.find(entity, filters, fields);
        return bills.isEmpty() ? null : bills.get(0);
    }
}
