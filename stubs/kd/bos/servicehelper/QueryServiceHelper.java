// Stand-in for the platform's query service: flat rows and primary keys read from the bill store.
package kd.bos.servicehelper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/**
 * queryPrimaryKeys here ignores orderBy and returns keys in insertion order, while the platform's
 * query sorts by it.
 */
public class QueryServiceHelper {
    public static DynamicObjectCollection query(String entity, String fields, QFilter[] filters) {
        DynamicObjectCollection rows = new DynamicObjectCollection();
        for (DynamicObject row : BillStore.find(entity, filters, fields)) {
            row.values().replaceAll((k, v) -> v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v);
            rows.add(row);
        }
        return rows;
    }

    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        return BillStore.find(entity, filters, "id").stream().map(DynamicObject::getPkValue)
                .limit(top < 0 ? Long.MAX_VALUE : top).collect(Collectors.toList());
    }
}
