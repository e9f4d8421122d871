/*
 * Checks that opening a chest is logged as a block row and that items put in or taken out are
 * stored per slot when the menu closes. It also checks that the container-tracking mixin is on the
 * server player.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.BlockLoggingTest.blockRows;
import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MelnoVik.coreprotectneo.container.ContainerTrackingPlayer;

import java.util.List;

import org.junit.jupiter.api.Test;

class ContainerLoggingTest {

    @Test
    void openingIsStoredAndItemsPerSlotOnClose() {
        TestHost.run(() -> {
            SERVER.join("Container", false);
            SERVER.teleport(1200.5, 64, 0.5);
            SERVER.give("minecraft:diamond", 10);
            SERVER.place(1201, 64, 0, "chest[facing=north,type=single]");
            SERVER.use(1201, 64, 0);
            // The first click picks up the ten diamonds and the second puts them into slot 4 of
            // the chest. The second visit takes them out again with a flagged click.
            SERVER.click(54, false);
            SERVER.click(4, false);
            SERVER.close();
            SERVER.use(1201, 64, 0);
            SERVER.click(4, true);
            SERVER.close();
        });
        // Without the mixin no container rows would be written, so this check names the cause
        // before the row checks run.
        assertTrue(SERVER.player("Container") instanceof ContainerTrackingPlayer, "the mixin was not applied");
        // One placement (1) and an opened row (3) for each of the two visits.
        assertEquals(List.of("1 minecraft:chest", "3 minecraft:chest", "3 minecraft:chest"), blockRows(1201, 64, 0));
        // action (1 added, 0 removed), slot, amount, item
        assertEquals(List.of("1 4 10 minecraft:diamond", "0 4 10 minecraft:diamond"), TestHost.query(
                "SELECT c.action || ' ' || c.slot || ' ' || c.amount || ' ' || m.name FROM containers c"
                        + " JOIN materials m ON m.id = c.type WHERE c.x = ? AND c.y = ? AND c.z = ?"
                        + " ORDER BY c.time, c.rowid", 1201, 64, 0));
    }
}
