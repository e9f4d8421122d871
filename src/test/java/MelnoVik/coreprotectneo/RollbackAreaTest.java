/*
 * Checks /co rollback area. Setup builds stone and a chest of diamonds, then waits so these
 * records fall outside the 1-second window. It then breaks blocks, places dirt, empties a chest
 * slot and rolls back a radius-5 cube around x 1800.5. It expects the changes inside the cube
 * undone and those outside it left alone.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.InspectTest.blockAt;
import static MelnoVik.coreprotectneo.RollbackBlockTest.slots;
import static MelnoVik.coreprotectneo.StorageRollbackTest.sleep;
import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class RollbackAreaTest {

    @Test
    void rollsEveryLoggedBlockAndContainerInTheCubeBack() {
        TestHost.run(() -> {
            SERVER.join("RollArea", true);
            SERVER.teleport(1800.5, 64, 0.5);
            SERVER.give("minecraft:diamond", 10);
            SERVER.place(1801, 64, 0, "stone");
            SERVER.place(1803, 64, 0, "chest[facing=north,type=single]");
            SERVER.place(1807, 64, 0, "stone");
            SERVER.use(1803, 64, 0);
            SERVER.click(54, true);
            SERVER.close();
        });
        // The 1.5 s wait keeps the setup older than the 1s rollback window, so only the second
        // phase is undone.
        sleep(1500);
        List<String> out = TestHost.run(() -> {
            SERVER.breakBlock(1801, 64, 0);
            SERVER.breakBlock(1807, 64, 0);
            SERVER.place(1805, 64, 0, "dirt");
            SERVER.use(1803, 64, 0);
            // Shift-clicking chest slot 0 takes the 10 diamonds back out, which the rollback must
            // reverse.
            SERVER.click(0, true);
            SERVER.close();
            SERVER.command("/co rollback area 5 1s");
        });
        // 3 counts the changes inside the cube: the break at 1801, the dirt at 1805 and the chest
        // at 1803.
        assertTrue(out.contains("RollArea chat: " + translate("message.coreprotectneo.rollback.area_success", 3, 5, "1s")), out::toString);
        assertEquals("minecraft:stone", blockAt(1801, 64, 0));
        assertEquals("minecraft:air", blockAt(1805, 64, 0));
        // 1807 is 7 from the player, outside radius 5, so its break is not undone and it stays
        // air.
        assertEquals("minecraft:air", blockAt(1807, 64, 0));
        assertEquals(List.of("  slot 0: minecraft:diamond x10"), slots(1803, 64, 0));
    }
}
