// Stand-in for the platform's database: bills kept in memory per entity and handed out as copies.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BillStore {
    private static final Map<String, Map<Object, DynamicObject>> BILLS = new HashMap<>();

    public static void clear() {
        BILLS.clear();
    }

    public static void write(DynamicObject bill) {
        BILLS.computeIfAbsent(bill.getDataEntityType().getName(), k -> new LinkedHashMap<>())
                .computeIfAbsent(bill.getPkValue(), k -> new DynamicObject(bill.getDataEntityType()))
                .values().putAll(bill.values());
    }

    public static List<DynamicObject> find(String entity, QFilter[] filters, String fields) {
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject bill : BILLS.getOrDefault(entity, Collections.emptyMap()).values()) {
            if (Arrays.stream(filters).allMatch(f -> f.test(bill))) {
                DynamicObject copy = new DynamicObject(bill.getDataEntityType());
                copy.set("id", bill.getPkValue());
                for (String field : fields == null ? bill.values().keySet() : Arrays.asList(fields.split(","))) {
                    copy.set(field.trim(), bill.get(field.trim()));
                }
                found.add(copy);
            }
        }
        return found;
    }
}
