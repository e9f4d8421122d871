/*
 * Exercises the Sable commands and the coords picker menu against real assembled objects. Helpers
 * place stones as an operator facing a given yaw, assemble a box on the x axis into a named object
 * and remove it again. Each test removes its objects in finally so they do not leak into other
 * tests. Listing, control history, coords, teleport and index completion are checked through chat
 * lines, and object moves through the object's logical pose.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.StorageRollbackTest.sleep;
import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import MelnoVik.coreprotectneo.inventory.SableCoordsPickerMenu;
import MelnoVik.coreprotectneo.model.history.SableObjectEntry;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

class SableCommandsTest {

    /** Assembles the blocks of a box on the x axis at y 64, z 0 into a Sable object. */
    static ServerSubLevel assemble(String name, int fromX, int toX) {
        return SERVER.onServerThread(() -> Sable.assemble(SERVER.level(), new BlockPos(fromX, 64, 0), new BlockPos(toX, 64, 0), name));
    }

    /**
     * The object is removed by the name it was assembled with.
     */
    static void remove(String name) {
        SERVER.onServerThread(() -> Sable.remove(name));
    }

    /**
     * The player joins as an operator, faces yaw along the horizon and places each listed stone at
     * y 64, z 0. Those stones are what later make the player an object's owner.
     */
    private static void setUp(String player, double x, float yaw, int... stones) {
        TestHost.run(() -> {
            SERVER.join(player, true);
            SERVER.teleport(x, 64, 0.5);
            SERVER.look(yaw, 0);
            for (int stone : stones) {
                SERVER.place(stone, 64, 0, "stone");
            }
        });
    }

    /**
     * The pose must match to within 1e-6 in every axis, so the target is the exact expected
     * position.
     */
    private static void assertAt(ServerSubLevel object, double x, double y, double z) {
        Vector3d position = object.logicalPose().position();
        assertTrue(position.distance(x, y, z) < 1e-6, position::toString);
    }

    @Test
    void sableListsLiveObjectsWithTheOwnerOfMostOfTheirBlocks() {
        // A second player places the dirt at 2104, so the 3-block object has two owners. SabList
        // owns 2 of 3 blocks and is listed as owner.
        TestHost.run(() -> {
            SERVER.join("SabHelper", false);
            SERVER.place(2104, 64, 0, "dirt");
        });
        setUp("SabList", 2100.5, 0, 2102, 2103);
        assemble("list", 2102, 2104);
        try {
            List<String> out = TestHost.run(() -> SERVER.command("/co sable"));
            assertTrue(out.contains("SabList chat: " + translate("message.coreprotectneo.sable.header")), out::toString);
            assertTrue(out.contains("SabList chat: #1 SabList — list ("
                    + translate("message.coreprotectneo.sable.blocks_count", 2, 3) + ") @ 2103.5, 64.5, 0.5"), out::toString);
        } finally {
            remove("list");
        }
    }

    @Test
    void sableControlListsInteractionsWithObjects() {
        setUp("SabCtl", 2110.5, 0, 2112);
        ServerSubLevel object = assemble("ctl", 2112, 2112);
        try {
            sleep(1300);
            List<String> out = TestHost.run(() -> {
                // After assembly the object's blocks sit in its plot, so the use targets the
                // plot's minimum x rather than the original 2112.
                SERVER.use(object.getPlot().getMinX(), 64, 0);
                SERVER.command("/co sable control");
            });
            assertTrue(out.contains("SabCtl chat: " + translate("message.coreprotectneo.sable.control_header")), out::toString);
            assertTrue(out.stream().anyMatch(l -> l.startsWith("SabCtl chat: ") && l.endsWith("SabCtl → "
                    + translate("message.coreprotectneo.sable.action.interact") + " #1 SabCtl / ctl")), out::toString);
        } finally {
            remove("ctl");
        }
    }

    @Test
    void sableCoordsShowsCoordinatesAndItsPickerPullsOnShiftClick() {
        // Yaw -90 faces +x, so the object is pulled to 4 blocks ahead at 2124.5.
        setUp("SabCrd", 2120.5, -90, 2122, 2123);
        ServerSubLevel object = assemble("crd", 2122, 2123);
        try {
            String line = "SabCrd chat: " + translate("message.coreprotectneo.sable.coords_line",
                    "SabCrd", 1, "crd", "SabCrd", "2122.5", "64.5", "0.5");
            List<String> out = TestHost.run(() -> SERVER.command("/co sable coords SabCrd 1"));
            assertTrue(out.stream().anyMatch(l -> l.startsWith(line)), out::toString);

            out = TestHost.run(() -> {
                // Without an index, coords opens a picker menu. A plain click on slot 0 prints
                // that object's line, and a shift-click pulls it.
                SERVER.command("/co sable coords SabCrd");
                SERVER.click(0, false);
            });
            assertTrue(out.contains("SabCrd menu: " + translate("message.coreprotectneo.sable.coords_menu_title_player", "SabCrd")), out::toString);
            assertTrue(out.stream().anyMatch(l -> l.startsWith(line)), out::toString);

            out = TestHost.run(() -> SERVER.click(0, true));
            assertTrue(out.contains("SabCrd chat: " + translate("message.coreprotectneo.sable.object_teleported", "SabCrd", 1, "crd")), out::toString);
            assertAt(object, 2124.5, 64, 0.5);
        } finally {
            remove("crd");
        }
    }

    @Test
    void sableTpPullsTheOwnersObjectInFrontOfThePlayer() {
        // Yaw 0 faces +z, so the pulled object lands 4 blocks ahead at 2130.5, 64, 4.5.
        setUp("SabTp", 2130.5, 0, 2132);
        ServerSubLevel object = assemble("tp", 2132, 2132);
        try {
            List<String> out = TestHost.run(() -> SERVER.command("/co sable tp SabTp 1"));
            assertTrue(out.contains("SabTp chat: " + translate("message.coreprotectneo.sable.object_teleported", "SabTp", 1, "tp")), out::toString);
            assertAt(object, 2130.5, 64, 4.5);
        } finally {
            remove("tp");
        }
    }

    @Test
    void indicesAreTheStoredNumbersWhenAnEarlierObjectIsNoLongerLive() {
        setUp("SabGap", 3100.5, 0, 3102, 3104);
        ServerSubLevel first = assemble("gap1", 3102, 3102);
        assemble("gap2", 3104, 3104);
        try {
            // Listing first stores index 1 for gap1 and 2 for gap2. Once gap1 is no longer live,
            // completion offers only 2, and tp 2 still finds gap2.
            TestHost.run(() -> SERVER.command("/co sable"));
            SERVER.onServerThread(() -> {
                first.markRemoved();
                return null;
            });
            assertEquals(List.of("2"), SERVER.complete("/co sable coords SabGap "));
            List<String> out = TestHost.run(() -> SERVER.command("/co sable tp SabGap 2"));
            assertTrue(out.contains("SabGap chat: " + translate("message.coreprotectneo.sable.object_teleported", "SabGap", 2, "gap2")), out::toString);
        } finally {
            remove("gap1");
            remove("gap2");
        }
    }

    @Test
    void pickerClicksOnThePlayersOwnSlotsBelowAFullChestPickNoObject() {
        TestHost.run(() -> SERVER.join("Picker", true));
        List<SableObjectEntry> objects = new ArrayList<>();
        // 60 entries are more than the 54 chest slots, so the chest part of the menu is full.
        for (int i = 1; i <= 60; i++) {
            objects.add(new SableObjectEntry(UUID.randomUUID(), "minecraft:overworld", "o" + i, "Picker", 1, 1, i, 64, 0, i, 0));
        }
        // The picker callbacks run on the server thread while the test thread reads the list,
        // hence a thread-safe list.
        List<String> picked = new CopyOnWriteArrayList<>();
        SERVER.onServerThread(() -> {
            SableCoordsPickerMenu.open(SERVER.player(), objects, Component.literal("picker"),
                    (player, entry) -> picked.add("tp " + entry.displayName()),
                    (player, entry) -> picked.add("coords " + entry.displayName()));
            return null;
        });
        TestHost.run(() -> {
            SERVER.click(55, false);
            SERVER.click(56, true);
            // Slots 55 and 56 lie in the player's own rows below the chest and pick nothing. A
            // plain click on slot 1 picks the second entry through the coords callback.
            SERVER.click(1, false);
        });
        assertEquals(List.of("coords o2"), picked);
    }
}
