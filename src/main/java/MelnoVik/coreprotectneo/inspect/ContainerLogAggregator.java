/*
 * Merges container log entries that fall in the same whole second and share player, item id and
 * action into one entry whose amount is the sum of theirs, keeping the order in which each group
 * first appears.
 */
package MelnoVik.coreprotectneo.inspect;

import MelnoVik.coreprotectneo.model.history.ContainerLogEntry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class ContainerLogAggregator {

    private ContainerLogAggregator() {}

    public static List<ContainerLogEntry> aggregate(List<ContainerLogEntry> entries) {
        // LinkedHashMap keeps each key at the position of its first entry, so later merges replace
        // the value without moving it in the output order.
        Map<String, ContainerLogEntry> merged = new LinkedHashMap<>();
        for (ContainerLogEntry entry : entries) {
            // Integer division by 1000 groups nearby times, e.g. 12000 and 12999 both give bucket
            // 12 while 13000 gives 13.
            long secondBucket = entry.time() / 1000L;
            // Coordinates, item data and slot are not part of the key, so entries that differ only
            // in those fields still merge.
            String key =
                    secondBucket
                            + "|"
                            + entry.playerName()
                            + "|"
                            + entry.itemId()
                            + "|"
                            + entry.action();
            ContainerLogEntry existing = merged.get(key);
            if (existing == null) {
                merged.put(key, entry);
            } else {
                // The merged entry keeps every field of the first entry and only adds the amount,
                // e.g. amounts 3 and 5 become 8.
                merged.put(
                        key,
                        new ContainerLogEntry(
                                existing.time(),
                                existing.playerName(),
                                existing.itemId(),
                                existing.amount() + entry.amount(),
                                existing.x(),
                                existing.y(),
                                existing.z(),
                                existing.action(),
                                existing.itemData(),
                                existing.slot()));
            }
        }
        return new ArrayList<>(merged.values());
    }
}
