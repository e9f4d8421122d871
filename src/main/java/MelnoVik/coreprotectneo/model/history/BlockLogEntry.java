/*
 * One logged block action: time, player name, material id, block state id, coordinates and action
 * kind.
 */
package MelnoVik.coreprotectneo.model.history;

import MelnoVik.coreprotectneo.model.BlockAction;

public record BlockLogEntry(
        long time,
        String playerName,
        String materialId,
        int blockStateId,
        int x,
        int y,
        int z,
        BlockAction action) {
}
