/*
 * Checks how one block position is rolled back to a target time. Entries newer than the target are
 * undone newest first. When no entry is newer, the history is replayed from air, except that a
 * replay ending in air keeps the world's block. The door test also checks that a door's half and
 * hinge are taken from the world while the logged state supplies the rest.
 */
package MelnoVik.coreprotectneo.rollback;

import static MelnoVik.coreprotectneo.rollback.BlockStateReplayer.rollbackToTime;
import static org.junit.jupiter.api.Assertions.assertEquals;

import MelnoVik.coreprotectneo.TestHost;
import MelnoVik.coreprotectneo.model.BlockAction;
import MelnoVik.coreprotectneo.model.history.BlockLogEntry;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.junit.jupiter.api.Test;

class BlockStateReplayerTest {
    /** The blocks need the host's registries bootstrapped first, as in the game. */
    private static final Object HOST = TestHost.SERVER;
    private static final BlockState AIR = Blocks.AIR.defaultBlockState();
    private static final BlockState STONE = Blocks.STONE.defaultBlockState();
    private static final BlockState DIRT = Blocks.DIRT.defaultBlockState();
    private static final BlockState CLOSED = Blocks.OAK_DOOR.defaultBlockState();
    private static final BlockState OPEN = CLOSED.setValue(DoorBlock.OPEN, true);

    /**
     * Every entry is at position 0, 0, 0 and stores the block's registry name and its numeric
     * state id.
     */
    private static BlockLogEntry entry(long time, BlockState state, BlockAction action) {
        return new BlockLogEntry(time, "Tester", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString(), Block.getId(state), 0, 0, 0, action);
    }

    @Test
    void newerEntriesAreUndoneNewestFirst() {
        List<BlockLogEntry> door = List.of(entry(10, CLOSED, BlockAction.PLACE), entry(20, OPEN, BlockAction.OPEN),
                entry(30, CLOSED, BlockAction.CLOSE), entry(40, OPEN, BlockAction.OPEN));
        // At 25 the entries at 40 and 30 are undone: undoing 40 gives CLOSED from 30, and undoing
        // 30 gives OPEN from 20. At 35 only 40 is undone, which gives CLOSED. At 5 the placement
        // is undone too, which gives AIR.
        assertEquals(OPEN, rollbackToTime(OPEN, door, 25));
        assertEquals(CLOSED, rollbackToTime(OPEN, door, 35));
        assertEquals(AIR, rollbackToTime(OPEN, door, 5));
    }

    @Test
    void withNothingNewerTheHistoryIsReplayedFromAirButAirKeepsTheWorldBlock() {
        List<BlockLogEntry> replaced = List.of(entry(10, STONE, BlockAction.PLACE), entry(20, STONE, BlockAction.BREAK),
                entry(30, DIRT, BlockAction.PLACE));
        // Nothing is newer than 40, so replay from air runs stone, then air, then dirt, and gives
        // DIRT even though the world holds STONE.
        assertEquals(DIRT, rollbackToTime(STONE, replaced, 40));
        // Replaying the first two entries ends in air, so the world's block is kept: DIRT here and
        // AIR below.
        assertEquals(DIRT, rollbackToTime(DIRT, replaced.subList(0, 2), 40));
        assertEquals(AIR, rollbackToTime(AIR, replaced.subList(0, 2), 40));
    }

    @Test
    void undoingAPlacementRestoresTheBlockBrokenBeforeIt() {
        List<BlockLogEntry> entries = List.of(entry(10, STONE, BlockAction.BREAK), entry(20, DIRT, BlockAction.PLACE));
        // Undoing the dirt placed at 20 gives back the stone broken at 10.
        assertEquals(STONE, rollbackToTime(DIRT, entries, 15));
    }

    @Test
    void doorHalfAndHingeAreKeptFromTheWorld() {
        BlockState upperRight = CLOSED.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER).setValue(DoorBlock.HINGE, DoorHingeSide.RIGHT);
        // The world's upper-right door takes only OPEN from the replayed state.
        assertEquals(upperRight.setValue(DoorBlock.OPEN, true), BlockStateReplayer.preserveStatefulProperties(upperRight, OPEN));
        // Stone has no door properties, so the replayed state is returned as it is.
        assertEquals(OPEN, BlockStateReplayer.preserveStatefulProperties(STONE, OPEN));
    }
}
