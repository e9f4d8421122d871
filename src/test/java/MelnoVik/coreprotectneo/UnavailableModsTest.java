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
        List<String> out = TestHost.runConsole(dir, List.of(
                "join T2NoMods op",
                "/checkinventory curios T2NoMods",
                "/co rollback curios T2NoMods 1s",
                "/checkinventory backpack T2NoMods",
                "/co rollback backpack T2NoMods 1s",
                "/co sable",
                "/co sable control",
                "/co sable coords T2NoMods 1"),
                "-Dhost.mods.unloaded=sable,curios,travelersbackpack");
        String curios = "T2NoMods chat: " + translate("message.coreprotectneo.checkinventory.curios_unavailable");
        String backpack = "T2NoMods chat: " + translate("message.coreprotectneo.checkinventory.backpack_unavailable");
        String sable = "T2NoMods chat: " + translate("message.coreprotectneo.sable.unavailable");
        assertEquals(List.of(curios, curios, backpack, backpack, sable, sable, sable),
                out.stream().filter(l -> l.startsWith("T2NoMods ")).toList());
    }
}
