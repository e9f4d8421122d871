package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.InspectTest.blockAt;
import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class RollbackBlockTest {

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String> slots(int x, int y, int z) {
        List<String> out = TestHost.run(() -> SERVER.printBlock(x, y, z));
        return out.subList(1, out.size());
    }

    @Test
    void rollsTheLookedAtBlockAndItsChestPartnerAndContentsBack() {
        TestHost.run(() -> {
            SERVER.join("T1RollBlock", true);
            SERVER.give("minecraft:diamond", 10);
            SERVER.place(1701, 64, 0, "chest[facing=north,type=left]");
            SERVER.place(1700, 64, 0, "chest[facing=north,type=right]");
            SERVER.place(1703, 64, 0, "stone");
            SERVER.teleport(1700.5, 65, 0.5);
            SERVER.look(0, 90);
            SERVER.use(1701, 64, 0);
            SERVER.click(81, false);
            SERVER.click(30, false);
            SERVER.close();
        });
        sleep(1500);
        List<String> out = TestHost.run(() -> {
            SERVER.use(1701, 64, 0);
            SERVER.click(30, true);
            SERVER.close();
            SERVER.breakBlock(1703, 64, 0);
            SERVER.place(1703, 64, 0, "dirt");
            SERVER.command("/co rollback block 1s");
            SERVER.teleport(1703.5, 65, 0.5);
            SERVER.command("/co rollback block 1s");
        });
        assertTrue(out.contains("T1RollBlock chat: " + translate("message.coreprotectneo.rollback.block_success", "1s")), out::toString);
        assertEquals(List.of("  slot 3: minecraft:diamond x10"), slots(1700, 64, 0));
        assertEquals(List.of(), slots(1701, 64, 0));
        assertEquals("minecraft:stone", blockAt(1703, 64, 0));
    }
}
