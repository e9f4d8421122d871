/*
 * Checks tab completion of player names and Sable arguments. A player who has left and one still
 * online are both offered, and the lowercase "name" prefix still matches both. Once a box holding
 * the online player's stone is assembled, the sable tp owner and the sable coords index complete
 * from that object.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class NameCompletionTest {

    @Test
    void playerArgumentsSuggestOnlineAndKnownNamesAndSableArgumentsOwnersAndIndices() {
        TestHost.run(() -> {
            SERVER.join("NameGone", false);
            SERVER.leave("NameGone");
            SERVER.join("NameHere", true);
            // This stone at x 2802 is the single block assembled below, so NameHere owns the
            // object.
            SERVER.place(2802, 64, 0, "stone");
        });
        List<String> both = List.of("NameGone", "NameHere");
        assertEquals(both, SERVER.complete("/co rollback curios Name").stream().sorted().toList());
        assertEquals(both, SERVER.complete("/checkinventory enderchest name").stream().sorted().toList());

        SableCommandsTest.assemble("names", 2802, 2802);
        try {
            // Only NameHere is offered, not NameGone, because the object lists NameHere as its
            // only owner.
            assertEquals(List.of("NameHere"), SERVER.complete("/co sable tp NameH"));
            assertEquals(List.of("1"), SERVER.complete("/co sable coords NameHere "));
        } finally {
            // Removing in finally drops the object even when an assertion fails.
            SableCommandsTest.remove("names");
        }
    }
}
