/*
 * Checks that /co rollback area also undoes history on Sable objects that reach into the cube.
 * Three stones are assembled into an object and, after the wait, its middle block is broken in
 * plot coordinates. An area rollback of radius 3 around the player must report one object included
 * and put stone back at that plot position.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.StorageRollbackTest.sleep;
import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class SableRollbackAreaTest {

    @Test
    void areaRollbackIncludesTheHistoryOfSableObjectsReachingIntoTheCube() {
        TestHost.run(() -> {
            SERVER.join("SabArea", true);
            SERVER.teleport(2301.5, 64, 0.5);
            SERVER.place(2300, 64, 0, "stone");
            SERVER.place(2301, 64, 0, "stone");
            SERVER.place(2302, 64, 0, "stone");
        });
        ServerSubLevel object = SableCommandsTest.assemble("area", 2300, 2302);
        // Assembled blocks live in the object's plot, so the middle stone is found at the plot's
        // minimum x plus 1, not at 2301.
        BlockPos middle = new BlockPos(object.getPlot().getMinX() + 1, 64, 0);
        try {
            // The wait keeps the placement and assembly older than the 1s window, so only the
            // break is undone.
            sleep(1500);
            List<String> out = TestHost.run(() -> {
                SERVER.breakBlock(middle.getX(), 64, 0);
                SERVER.command("/co rollback area 3 1s");
            });
            assertTrue(out.contains("SabArea chat: " + translate("message.coreprotectneo.rollback.area_sable_included", 1)), out::toString);
            // The block is read back at its plot position on the server thread.
            assertEquals("minecraft:stone", SERVER.onServerThread(() -> SERVER.level().getBlockState(middle).toString()));
        } finally {
            SableCommandsTest.remove("area");
        }
    }
}
