// Stand-in for the treasury base library's emptiness check.
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class EmptyUtil {
    public static boolean isEmpty(Object value) {
        return value == null
                || value instanceof String && ((String) value).trim().isEmpty()
                || value.getClass().isArray() && Array.getLength(value) == 0
                || value instanceof Collection && ((Collection<?>) value).isEmpty()
                || value instanceof Map && ((Map<?, ?>) value).isEmpty()
                || value instanceof Number && ((Number) value).doubleValue() == 0;
    }

    public static boolean isNoEmpty(Object value) {
        return !isEmpty(value);
    }
}
