/*
 * Runs /co near as an operator standing at x 1500.5 and reads the chat lines the command sends.
 * Near with a radius should list placed blocks and container deposits inside the cube around the
 * player and leave out anything beyond it. Near with mobs should list only the kills inside the
 * cube.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class NearTest {

    @Test
    void nearShowsBlockAndContainerHistoryInTheCube() {
        List<String> out = TestHost.run(() -> {
            SERVER.join("Near", true);
            // The player stands at x 1500.5, so the radius-5 cube reaches the stone at 1502 and
            // the chest at 1504 but not the dirt at 1506, which is 6 away.
            SERVER.teleport(1500.5, 64, 0.5);
            SERVER.give("minecraft:diamond", 3);
            SERVER.place(1502, 64, 0, "stone");
            SERVER.place(1504, 64, 0, "chest[facing=north,type=single]");
            SERVER.use(1504, 64, 0);
            // Slot 54 lies past the chest's 27 slots, in the player's own rows. The shift-click
            // moves the 3 given diamonds into the chest, which logs a put of 3.
            SERVER.click(54, true);
            SERVER.close();
            SERVER.place(1506, 64, 0, "dirt");
            SERVER.command("/co near 5");
        });
        String me = "Near chat: ";
        assertTrue(out.contains(me + translate("message.coreprotectneo.header.near", 5)), out::toString);
        // History lines end with the action, two spaces and the block id, so the test matches on
        // the end of each line and ignores the leading part.
        assertTrue(out.stream().anyMatch(l -> l.startsWith(me) && l.endsWith(
                translate("message.coreprotectneo.history.placed") + "  minecraft:stone")), out::toString);
        assertTrue(out.stream().anyMatch(l -> l.startsWith(me) && l.endsWith(translate("message.coreprotectneo.history.put")
                + " " + translate("message.coreprotectneo.history.amount_items", 3) + "  minecraft:diamond")), out::toString);
        assertFalse(out.stream().anyMatch(l -> l.contains("minecraft:dirt")), out::toString);
    }

    @Test
    void nearMobsShowsMobsKilledByPlayersInTheCube() {
        List<String> out = TestHost.run(() -> {
            SERVER.join("NearMobs", true);
            SERVER.teleport(1600.5, 64, 0.5);
            // The zombie is 2 blocks from the player and falls inside radius 5. The cow is 20 away
            // and must not be listed.
            SERVER.kill("minecraft:zombie", 1602.5, 64, 0.5);
            SERVER.kill("minecraft:cow", 1620.5, 64, 0.5);
            SERVER.command("/co near mobs 5");
        });
        assertEquals("NearMobs chat: " + translate("message.coreprotectneo.header.near", 5) + " [mobs]", out.getFirst());
        // Two lines means the header plus exactly one kill entry, the zombie.
        assertEquals(2, out.size(), out::toString);
        assertTrue(out.getLast().endsWith("NearMobs " + translate("message.coreprotectneo.history.entity_kill")
                + " minecraft:zombie @ 1602, 64, 0"), out::toString);
    }
}
