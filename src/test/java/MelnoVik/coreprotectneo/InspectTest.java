/*
 * Checks inspect mode. /co i turns it on, and then hitting, breaking or using a block prints its
 * history instead of acting. A second /co i turns it off. It also checks that an inspected double
 * chest reports only its own two halves.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class InspectTest {

    @Test
    void inspectModeShowsHistoryInsteadOfBreakingOrUsing() {
        TestHost.run(() -> {
            SERVER.join("Inspect", false);
            SERVER.teleport(1300.5, 64, 0.5);
            SERVER.give("minecraft:diamond", 10);
            SERVER.place(1303, 64, 0, "stone");
            // The two halves form one double chest. The clicks below put ten diamonds in through
            // the right half's menu.
            SERVER.place(1300, 64, 0, "chest[facing=north,type=left]");
            SERVER.place(1301, 64, 0, "chest[facing=north,type=right]");
            SERVER.use(1301, 64, 0);
            SERVER.click(81, false);
            SERVER.click(30, false);
            SERVER.close();
        });
        // Leaves out the time prefix and the position, so it matches whichever half the row was
        // stored at.
        String put = "Inspect " + translate("message.coreprotectneo.history.put") + " "
                + translate("message.coreprotectneo.history.amount_items", 10) + "  minecraft:diamond";

        List<String> on = TestHost.run(() -> SERVER.command("/co i"));
        assertTrue(on.contains("Inspect chat: " + translate("message.coreprotectneo.inspect.enabled")), on::toString);

        List<String> hit = TestHost.run(() -> SERVER.hit(1303, 64, 0));
        assertTrue(hit.contains("Inspect chat: " + translate("message.coreprotectneo.header.inspect", 1303, 64, 0)), hit::toString);
        assertTrue(hit.stream().anyMatch(l -> l.contains(translate("message.coreprotectneo.history.placed") + "  minecraft:stone")), hit::toString);
        // The break is cancelled by inspect mode, so the stone is still there.
        TestHost.run(() -> SERVER.breakBlock(1303, 64, 0));
        assertEquals("minecraft:stone", blockAt(1303, 64, 0));

        // Using the other half of the chest prints the container history for the whole chest, and
        // no menu line appears.
        List<String> used = TestHost.run(() -> SERVER.use(1300, 64, 0));
        assertFalse(used.stream().anyMatch(l -> l.contains(" menu: ")), used::toString);
        assertTrue(used.stream().anyMatch(l -> l.contains(put)), used::toString);

        List<String> off = TestHost.run(() -> SERVER.command("/co i"));
        assertTrue(off.contains("Inspect chat: " + translate("message.coreprotectneo.inspect.disabled")), off::toString);
        // With inspect off, a hit prints nothing.
        List<String> after = TestHost.run(() -> SERVER.hit(1303, 64, 0));
        assertTrue(after.isEmpty(), after::toString);
    }

    @Test
    void aHalfOfOneOfTwoDoubleChestsSideBySideShowsItsOwnUnit() {
        // Two double chests side by side; the second one's left half at 3302 touches the first
        // one's right half.
        TestHost.run(() -> {
            SERVER.join("InspectPair", false);
            SERVER.teleport(3300.5, 64, 2.5);
            SERVER.place(3300, 64, 0, "chest[facing=north,type=left]");
            SERVER.place(3301, 64, 0, "chest[facing=north,type=right]");
            SERVER.place(3302, 64, 0, "chest[facing=north,type=left]");
            SERVER.place(3303, 64, 0, "chest[facing=north,type=right]");
            SERVER.command("/co i");
        });
        List<String> hit = TestHost.run(() -> SERVER.hit(3301, 64, 0));
        // The header names the anchor at 3300, the left half, even though 3301 was hit.
        assertTrue(hit.contains("InspectPair chat: " + translate("message.coreprotectneo.header.inspect", 3300, 64, 0)), hit::toString);
        assertTrue(hit.stream().anyMatch(l -> l.endsWith("@ 3301, 64, 0")), hit::toString);
        // Nothing from the neighbouring chest at 3302 may appear, though it touches the hit half.
        assertFalse(hit.stream().anyMatch(l -> l.contains("3302")), hit::toString);
    }

    /**
     * World reads must happen on the server thread, so the state is read there and given back as
     * text.
     */
    static String blockAt(int x, int y, int z) {
        return SERVER.onServerThread(() -> SERVER.level().getBlockState(new BlockPos(x, y, z)).toString());
    }
}
