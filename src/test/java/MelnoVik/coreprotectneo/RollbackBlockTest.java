/*
 * Checks /co rollback block, which rolls back the block the player looks at. A double chest is
 * rolled back as one unit, contents of both halves included, and a looked-at stone is restored. A
 * single chest later joined by a new half gets its own slots back while the newer half is removed.
 * Each test first waits so the setup stays outside the 1s window.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.InspectTest.blockAt;
import static MelnoVik.coreprotectneo.StorageRollbackTest.sleep;
import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class RollbackBlockTest {

    /**
     * printBlock's first line describes the block itself, so dropping it leaves one line per
     * filled slot.
     */
    static List<String> slots(int x, int y, int z) {
        List<String> out = TestHost.run(() -> SERVER.printBlock(x, y, z));
        return out.subList(1, out.size());
    }

    @Test
    void rollsTheLookedAtBlockAndItsChestPartnerAndContentsBack() {
        TestHost.run(() -> {
            SERVER.join("RollBlock", true);
            SERVER.give("minecraft:diamond", 10);
            SERVER.place(1700, 64, 0, "chest[facing=north,type=left]");
            SERVER.place(1701, 64, 0, "chest[facing=north,type=right]");
            SERVER.place(1703, 64, 0, "stone");
            SERVER.teleport(1700.5, 65, 0.5);
            SERVER.look(0, 90);
            SERVER.use(1701, 64, 0);
            // Menu slot 81 is the first hotbar slot after the double chest's 54 slots. A plain
            // click picks up the diamonds, and the click on 30 drops them there.
            SERVER.click(81, false);
            // Slot 30 is past the first 27, so it is slot 3 of the other half, which the assertion
            // reads at 1700.
            SERVER.click(30, false);
            SERVER.close();
        });
        sleep(1500);
        List<String> out = TestHost.run(() -> {
            SERVER.use(1701, 64, 0);
            // Shift-clicking slot 30 takes the diamonds back out after the wait, so the rollback
            // must restore them.
            SERVER.click(30, true);
            SERVER.close();
            SERVER.breakBlock(1703, 64, 0);
            SERVER.place(1703, 64, 0, "dirt");
            // From 1700.5, 65 looking down, the target is the chest at 1700, and its partner at
            // 1701 is rolled back with it.
            SERVER.command("/co rollback block 1s");
            SERVER.teleport(1703.5, 65, 0.5);
            // After moving to 1703.5, the same command targets the replaced stone.
            SERVER.command("/co rollback block 1s");
        });
        assertTrue(out.contains("RollBlock chat: " + translate("message.coreprotectneo.rollback.block_success", "1s")), out::toString);
        assertEquals(List.of("  slot 3: minecraft:diamond x10"), slots(1700, 64, 0));
        // Slot lines for 1701 stay empty because the diamonds belong to the other half.
        assertEquals(List.of(), slots(1701, 64, 0));
        assertEquals("minecraft:stone", blockAt(1703, 64, 0));
    }

    @Test
    void aChestJoinedByAHalfPlacedAfterTheTargetTimeGetsItsOwnSlotsBack() {
        TestHost.run(() -> {
            SERVER.join("RollJoin", true);
            SERVER.give("minecraft:diamond", 10);
            SERVER.place(3201, 64, 0, "chest[facing=north,type=single]");
            SERVER.teleport(3201.5, 65, 0.5);
            SERVER.look(0, 90);
            SERVER.use(3201, 64, 0);
            SERVER.click(54, true);
            SERVER.close();
        });
        // The wait puts the single chest and its deposit before the 1s window that the later
        // rollback covers.
        sleep(1500);
        TestHost.run(() -> {
            SERVER.place(3200, 64, 0, "chest[facing=north,type=left]");
            // The game turns the old chest into the right half of the new double chest.
            SERVER.onServerThread(() -> SERVER.level().setBlock(new BlockPos(3201, 64, 0),
                    BlockState.parse("chest[facing=north,type=right]"), Block.UPDATE_ALL));
            SERVER.use(3201, 64, 0);
            SERVER.click(0, true);
            SERVER.close();
            SERVER.command("/co rollback block 1s");
        });
        // The left half placed inside the window is removed. The old chest keeps its 10 diamonds
        // in its own slot 0 instead of a double-chest slot.
        assertEquals("minecraft:air", blockAt(3200, 64, 0));
        assertEquals(List.of("  slot 0: minecraft:diamond x10"), slots(3201, 64, 0));
    }
}
