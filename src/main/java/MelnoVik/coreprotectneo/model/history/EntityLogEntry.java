/*
 * One logged entity event: time, player, entity and target types, action and details as strings,
 * and coordinates.
 */
package MelnoVik.coreprotectneo.model.history;

public record EntityLogEntry(
        long time,
        String playerName,
        String entityType,
        String targetType,
        String action,
        String details,
        int x,
        int y,
        int z) {
}
