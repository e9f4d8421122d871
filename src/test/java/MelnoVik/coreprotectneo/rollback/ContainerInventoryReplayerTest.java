/*
 * Checks how container slot maps are rolled back to a target time. Slotted entries newer than the
 * target are undone on a copy of the current map. A slot that changed at one time is undone to its
 * earlier stack. With nothing newer than the target the current contents are kept. Entries without
 * slots are merged into a list. A double chest's slot map is split across its two halves and read
 * back.
 */
package MelnoVik.coreprotectneo.rollback;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import MelnoVik.coreprotectneo.model.ContainerItemAction;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.model.history.ContainerLogEntry;
import MelnoVik.coreprotectneo.model.history.PlayerInventoryLogEntry;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class ContainerInventoryReplayerTest {

    /**
     * Every entry is at position 0, 0, 0 with a null value between action and slot.
     */
    private static ContainerLogEntry entry(long time, String item, int amount, ContainerItemAction action, int slot) {
        return new ContainerLogEntry(time, "Tester", item, amount, 0, 0, 0, action, null, slot);
    }

    /**
     * A TreeMap keeps the slots in order, and each stack is shown as "registry id xCount" so maps
     * compare as plain strings.
     */
    private static Map<Integer, String> show(Map<Integer, SimpleItemStack> slots) {
        Map<Integer, String> shown = new TreeMap<>();
        slots.forEach((slot, stack) -> shown.put(slot, BuiltInRegistries.ITEM.getKey(stack.getItem()) + " x" + stack.getCount()));
        return shown;
    }

    @Test
    void newerSlotEntriesAreUndoneOnACopy() {
        Map<Integer, SimpleItemStack> current = Map.of(0, new SimpleItemStack(Items.DIAMOND, 5, DataComponentPatch.EMPTY));
        List<ContainerLogEntry> entries = List.of(entry(20, "minecraft:diamond", 5, ContainerItemAction.ADDED, 0),
                entry(30, "minecraft:stone", 3, ContainerItemAction.REMOVED, 1));
        // Target 10 undoes both entries: the 5 diamonds added to slot 0 are taken out, which
        // leaves it empty, and the 3 stone removed from slot 1 are put back.
        assertEquals(Map.of(1, "minecraft:stone x3"), show(ContainerInventoryReplayer.rollbackToTime(current, entries, 10, null)));
        // The input map still holds its 5 diamonds, so the result is a separate map.
        assertEquals(Map.of(0, "minecraft:diamond x5"), show(current));
    }

    @Test
    void aSlotWhoseStackChangedIsUndoneToTheEarlierStack() {
        // On close the tracker logs a changed slot as its old stack removed, then its new stack added, at one time.
        Map<Integer, SimpleItemStack> current = Map.of(0, new SimpleItemStack(Items.DIAMOND, 15, DataComponentPatch.EMPTY));
        List<ContainerLogEntry> entries = List.of(entry(10, "minecraft:diamond", 10, ContainerItemAction.ADDED, 0),
                entry(20, "minecraft:diamond", 10, ContainerItemAction.REMOVED, 0),
                entry(20, "minecraft:diamond", 15, ContainerItemAction.ADDED, 0));
        // Target 15 undoes both entries at 20: the 15 added leave, and the 10 removed return,
        // which gives diamond x10.
        assertEquals(Map.of(0, "minecraft:diamond x10"), show(ContainerInventoryReplayer.rollbackToTime(current, entries, 15, null)));
    }

    @Test
    void withNothingLoggedAfterTheTargetTheCurrentContentsStayUnloggedItemsIncluded() {
        Map<Integer, SimpleItemStack> current = Map.of(0, new SimpleItemStack(Items.DIAMOND, 5, DataComponentPatch.EMPTY),
                1, new SimpleItemStack(Items.STONE, 3, DataComponentPatch.EMPTY));
        Map<Integer, String> expected = Map.of(0, "minecraft:diamond x5", 1, "minecraft:stone x3");
        // The only entry is older than target 20, so slot 1's stone, which was never logged, stays
        // along with the diamonds.
        assertEquals(expected, show(ContainerInventoryReplayer.rollbackToTime(current,
                List.of(entry(10, "minecraft:diamond", 5, ContainerItemAction.ADDED, 0)), 20, null)));
        // The player inventory replayer gives the same result in the same case.
        assertEquals(expected, show(PlayerInventoryReplayer.rollbackToTime(current,
                List.of(new PlayerInventoryLogEntry(10, "Tester", 0, "minecraft:diamond", 5, ContainerItemAction.ADDED, null)), 20, null)));
    }

    @Test
    void entriesWithoutSlotsAreMergedIntoAList() {
        int none = ContainerLogEntry.NO_SLOT;
        List<ContainerLogEntry> entries = List.of(entry(1, "minecraft:diamond", 10, ContainerItemAction.ADDED, none),
                entry(2, "minecraft:stone", 5, ContainerItemAction.ADDED, none),
                entry(3, "minecraft:diamond", 4, ContainerItemAction.REMOVED, none),
                entry(4, "minecraft:diamond", 2, ContainerItemAction.ADDED, none),
                entry(9, "minecraft:dirt", 1, ContainerItemAction.ADDED, none));
        // The entry at 9 is after target 5 and is left out. Diamonds come to 10 − 4 + 2 = 8, stone
        // to 5, and the merged stacks are given list indices 0 and 1.
        assertEquals(Map.of(0, "minecraft:stone x5", 1, "minecraft:diamond x8"),
                show(ContainerInventoryReplayer.rollbackToTime(Map.of(), entries, 5, null)));
    }

    @Test
    void aDoubleChestSlotMapIsSplitAcrossItsHalves() {
        BlockPos left = new BlockPos(1990, 64, 0);
        BlockPos right = new BlockPos(1991, 64, 0);
        Map<Integer, String> read = SERVER.onServerThread(() -> {
            ServerLevel level = SERVER.level();
            level.setBlock(left, BlockState.parse("chest[facing=north,type=left]"), Block.UPDATE_ALL);
            level.setBlock(right, BlockState.parse("chest[facing=north,type=right]"), Block.UPDATE_ALL);
            ((Container) level.getBlockEntity(right)).setItem(0, new ItemStack(Items.DIRT, 1));
            // The first position takes slots 0 to 26 and the second takes 27 to 53, so slot 3
            // lands in the right half's slot 3 and slot 30 in the left half's slot 30 − 27 = 3.
            ContainerInventoryReplayer.applySlotMapToChestUnit(level, List.of(right, left), Map.of(
                    3, new SimpleItemStack(Items.DIAMOND, 4, DataComponentPatch.EMPTY),
                    30, new SimpleItemStack(Items.STONE, 2, DataComponentPatch.EMPTY)));
            assertEquals("minecraft:stone", BuiltInRegistries.ITEM.getKey(((Container) level.getBlockEntity(left)).getItem(3).getItem()).toString());
            // Reading with the halves in the same order gives back the slot numbers that were
            // applied.
            return show(ContainerInventoryReplayer.snapshotFromWorld(level, List.of(right, left)));
        });
        assertEquals(Map.of(3, "minecraft:diamond x4", 30, "minecraft:stone x2"), read);
    }
}
