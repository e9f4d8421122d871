/*
 * One logged control action by a player on a sub-level, identified by its UUID, with the object's
 * owner, name and index.
 */
package MelnoVik.coreprotectneo.model.history;

import java.util.UUID;

public record SableControlLogEntry(
        long time,
        String playerName,
        UUID subLevelUuid,
        String action,
        String objectOwner,
        String objectName,
        int objectIndex) {
}
