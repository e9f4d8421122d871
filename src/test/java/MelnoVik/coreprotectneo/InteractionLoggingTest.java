/*
 * Checks that right-click uses are logged after they take effect. Doors, trapdoors and fence gates
 * are stored as opened or closed by their new state, and other blocks such as a lever as a plain
 * interaction.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.BlockLoggingTest.blockRows;
import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class InteractionLoggingTest {

    @Test
    void usesAreStoredAndOpenablesByTheirNewState() {
        TestHost.run(() -> {
            SERVER.join("Interact", false);
            SERVER.teleport(1100.5, 64, 0.5);
            SERVER.place(1101, 64, 0, "oak_door[facing=north]");
            SERVER.place(1103, 64, 0, "oak_trapdoor");
            SERVER.place(1105, 64, 0, "oak_fence_gate");
            SERVER.place(1107, 64, 0, "lever");
            // The first use opens the door from its lower half. The second, on the upper half,
            // closes it again, so each half gets a different action.
            SERVER.use(1101, 64, 0);
            SERVER.use(1101, 65, 0);
            SERVER.use(1103, 64, 0);
            SERVER.use(1105, 64, 0);
            SERVER.use(1107, 64, 0);
        });
        // Actions: 1 place, 3 opened, 4 closed, 2 interacted.
        assertEquals(List.of("1 minecraft:oak_door", "3 minecraft:oak_door"), blockRows(1101, 64, 0));
        assertEquals(List.of("1 minecraft:oak_door", "4 minecraft:oak_door"), blockRows(1101, 65, 0));
        assertEquals(List.of("1 minecraft:oak_trapdoor", "3 minecraft:oak_trapdoor"), blockRows(1103, 64, 0));
        assertEquals(List.of("1 minecraft:oak_fence_gate", "3 minecraft:oak_fence_gate"), blockRows(1105, 64, 0));
        // A lever does not open or close, so it gets the plain interaction action 2.
        assertEquals(List.of("1 minecraft:lever", "2 minecraft:lever"), blockRows(1107, 64, 0));
    }
}
