/*
 * A Sable object record: UUID, level, display name, owner with block counts, centre coordinates,
 * player index and last-seen time.
 */
package MelnoVik.coreprotectneo.model.history;

import java.util.UUID;

public record SableObjectEntry(
        UUID uuid,
        String levelName,
        String displayName,
        String primaryOwner,
        int ownerBlocks,
        int totalBlocks,
        double centerX,
        double centerY,
        double centerZ,
        int playerIndex,
        long lastSeen) {
}
