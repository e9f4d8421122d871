/*
 * Checks that placing and breaking blocks are stored in the blocks table, and that a two-block
 * door gets a placement row for each half.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class BlockLoggingTest {

    /**
     * Gives each row at the position as "action material", oldest first, with rowid breaking ties
     * within one timestamp. Other tests reuse it.
     */
    static List<Object> blockRows(int x, int y, int z) {
        return TestHost.query("SELECT b.action || ' ' || m.name FROM blocks b JOIN materials m ON m.id = b.type"
                + " WHERE b.x = ? AND b.y = ? AND b.z = ? ORDER BY b.time, b.rowid", x, y, z);
    }

    @Test
    void breakingAndPlacingAreStoredAndADoorPlacesTwo() {
        TestHost.run(() -> {
            SERVER.join("Block", false);
            SERVER.teleport(1000.5, 64, 0.5);
            SERVER.place(1001, 64, 0, "stone");
            SERVER.breakBlock(1001, 64, 0);
            SERVER.place(1003, 64, 0, "oak_door[facing=north]");
        });
        // Place is stored as 1 and break as 0. The door's upper half at y 65 gets its own
        // placement row, even though only the lower half was placed.
        assertEquals(List.of("1 minecraft:stone", "0 minecraft:stone"), blockRows(1001, 64, 0));
        assertEquals(List.of("1 minecraft:oak_door"), blockRows(1003, 64, 0));
        assertEquals(List.of("1 minecraft:oak_door"), blockRows(1003, 65, 0));
    }
}
