/*
 * Player storage contents at one time, as stacks keyed by slot index.
 */
package MelnoVik.coreprotectneo.model.history;

import MelnoVik.coreprotectneo.model.SimpleItemStack;

import java.util.Map;

public record PlayerStorageSnapshotData(long time, Map<Integer, SimpleItemStack> slots) {
}
