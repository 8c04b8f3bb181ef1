// Stand-in for the platform's query filter: tests a bill with =, >, in and not in, joined by and.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Only =, > and in or not in are handled here: any other operator, such as < or like, is read as
 * not in, unlike the platform's QFilter, which supports them.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public boolean test(DynamicObject bill) {
        Object actual = plain(bill.get(property));
        boolean match = "=".equals(cp) ? Objects.equals(actual, plain(value))
                : ">".equals(cp) ? actual != null && ((Comparable) actual).compareTo(plain(value)) > 0
                : ((Collection<?>) value).stream().anyMatch(v -> Objects.equals(actual, plain(v))) == "in".equals(cp);
        return match && ands.stream().allMatch(f -> f.test(bill));
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value instanceof Number ? (Object) ((Number) value).doubleValue() : value;
    }
}
