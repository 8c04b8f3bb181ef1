// Stand-in for the platform's bill link tracker: a link table kept in memory.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BFTrackerServiceHelper {
    private static final List<Object[]> LINKS = new ArrayList<>();

    public static void clear() {
        LINKS.clear();
    }

    public static void addLink(String sourceEntity, Long sourceId, String targetEntity, Long targetId) {
        LINKS.add(new Object[]{sourceEntity, sourceId, targetEntity, targetId});
    }

    public static void removeLinks(Long sourceId, String targetEntity, Long targetId) {
        LINKS.removeIf(l -> l[1].equals(sourceId) && l[2].equals(targetEntity) && l[3].equals(targetId));
    }

    public static Map<String, HashSet<Long>> findTargetBills(String sourceEntity, Long[] sourceIds) {
        Map<String, HashSet<Long>> targets = new TreeMap<>();
        for (Object[] l : LINKS) {
            if (l[0].equals(sourceEntity) && Arrays.asList(sourceIds).contains(l[1])) {
                targets.computeIfAbsent((String) l[2], k -> new LinkedHashSet<>()).add((Long) l[3]);
            }
        }
        return targets;
    }
}
