package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class NameCompletionTest {

    @Test
    void playerArgumentsSuggestOnlineAndKnownNamesAndSableArgumentsOwnersAndIndices() {
        TestHost.run(() -> {
            SERVER.join("T2NameGone", false);
            SERVER.leave("T2NameGone");
            SERVER.join("T2NameHere", true);
            SERVER.place(2802, 64, 0, "stone");
        });
        List<String> both = List.of("T2NameGone", "T2NameHere");
        assertEquals(both, SERVER.complete("/co rollback curios T2Name").stream().sorted().toList());
        assertEquals(both, SERVER.complete("/checkinventory enderchest t2name").stream().sorted().toList());

        SableCommandsTest.assemble("t2names", 2802, 2802);
        try {
            assertEquals(List.of("T2NameHere"), SERVER.complete("/co sable tp T2NameH"));
            assertEquals(List.of("1"), SERVER.complete("/co sable coords T2NameHere "));
        } finally {
            SableCommandsTest.remove("t2names");
        }
    }
}
