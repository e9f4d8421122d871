/*
 * Starts the console in a JVM of its own with the Sable, Curios and Travelers' Backpack mods
 * marked unloaded. Each command that depends on one of them must then reply with that mod's
 * "unavailable" message, one reply per command, in order.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UnavailableModsTest {

    @Test
    void commandsOfAnUnloadedModAnswerThatItIsUnavailable(@TempDir Path dir) throws Exception {
        // A separate JVM is needed because the shared server has these mods loaded, and which mods
        // are loaded is set through the system property.
        List<String> out = TestHost.runConsole(dir, List.of(
                "join NoMods op",
                "/checkinventory curios NoMods",
                "/co rollback curios NoMods 1s",
                "/checkinventory backpack NoMods",
                "/co rollback backpack NoMods 1s",
                "/co sable",
                "/co sable control",
                "/co sable coords NoMods 1"),
                "-Dhost.mods.unloaded=sable,curios,travelersbackpack");
        String curios = "NoMods chat: " + translate("message.coreprotectneo.checkinventory.curios_unavailable");
        String backpack = "NoMods chat: " + translate("message.coreprotectneo.checkinventory.backpack_unavailable");
        String sable = "NoMods chat: " + translate("message.coreprotectneo.sable.unavailable");
        // The list holds only the player's chat lines: the two curios commands, the two backpack
        // commands and the three Sable commands.
        assertEquals(List.of(curios, curios, backpack, backpack, sable, sable, sable),
                out.stream().filter(l -> l.startsWith("NoMods ")).toList());
    }
}
