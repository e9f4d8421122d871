package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.StorageRollbackTest.as;
import static MelnoVik.coreprotectneo.StorageRollbackTest.storage;
import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;

import host.ModVerbs;

import java.util.List;

import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class CheckInventoryTest {

    @Test
    void checkInventoryShowsALiveViewWhoseSlotsRefuseClicks() {
        TestHost.run(() -> {
            SERVER.join("T2Watched", false);
            SERVER.give("minecraft:diamond", 5);
            SERVER.give("minecraft:paper", 1);
            as(p -> ModVerbs.equipCurio(p, "necklace", 0, Items.PAPER, 1));
            SERVER.join("T2Checker", true);
            SERVER.teleport(2700.5, 64, 0.5);
        });
        String menu = "T2Checker menu: " + translate("message.coreprotectneo.checkinventory.title_inventory", "T2Watched");
        assertEquals(List.of(menu, "T2Checker   slot 0: minecraft:diamond x5"),
                TestHost.run(() -> SERVER.command("/checkinventory T2Watched")));

        TestHost.run(() -> {
            SERVER.actAs("T2Watched");
            SERVER.give("minecraft:book", 1);
            SERVER.actAs("T2Checker");
        });
        List<String> view = List.of(menu, "T2Checker   slot 0: minecraft:diamond x5", "T2Checker   slot 1: minecraft:book x1");
        assertEquals(view, TestHost.run(() -> SERVER.click(0, false)));
        assertEquals(view, TestHost.run(() -> SERVER.click(1, true)));
        assertEquals(List.of("  slot 0: minecraft:diamond x5", "  slot 1: minecraft:book x1"), storage("T2Watched", "inventory"));

        assertEquals(List.of("T2Checker menu: " + translate("message.coreprotectneo.checkinventory.title_curios", "T2Watched"),
                        "T2Checker   slot 0: minecraft:paper x1 lore=[necklace, #1]"),
                TestHost.run(() -> SERVER.command("/checkinventory curios T2Watched")).stream().filter(l -> !l.endsWith("closed")).toList());
    }
}
