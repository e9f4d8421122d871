/*
 * Rolls back a player's inventory, ender chest, worn backpack and curio slots after changes made
 * inside the last second, then reads each storage back. Setup runs first, and the rollback helper
 * waits 1.5 seconds before making the changes and issuing "/co rollback <storage> <name> 1s". The
 * wait puts the setup outside the one-second window and the changes inside it. The sleep, as,
 * storage, curio and backpack helpers are shared with other tests in the package.
 */
package MelnoVik.coreprotectneo;

import static MelnoVik.coreprotectneo.TestHost.SERVER;
import static MelnoVik.coreprotectneo.lang.ModLang.translate;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tiviacz.travelersbackpack.TravelersBackpackAPI;
import com.tiviacz.travelersbackpack.component.BackpackData;

import host.ModVerbs;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import top.theillusivec4.curios.api.CuriosApi;

class StorageRollbackTest {

    /**
     * Turns an interruption into an unchecked exception so that callers do not need a throws
     * clause.
     */
    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the body on the server thread as the acting player. */
    static void as(Consumer<ServerPlayer> body) {
        SERVER.onServerThread(() -> {
            body.accept(SERVER.player());
            // The body returns null only so that it fits the value-returning form of
            // onServerThread.
            return null;
        });
    }

    static List<String> storage(String name, String storage) {
        List<String> out = TestHost.run(() -> SERVER.printStorage(name, storage));
        // Drops the first printed line, leaving only the "  slot N: item xCount" lines the
        // assertions compare. When the storage is empty, the result is an empty list.
        return out.subList(1, out.size());
    }

    /**
     * Either orElseThrow fails the test if the player has no curios inventory or no slot of that
     * type.
     */
    static String curio(String name, String type, int slot) {
        return SERVER.onServerThread(() -> CuriosApi.getCuriosInventory(SERVER.player(name)).orElseThrow()
                .getStacksHandler(type).orElseThrow().getStackInSlot(slot).toString());
    }

    static String backpack(String name) {
        return SERVER.onServerThread(() -> BackpackData.getStorage(TravelersBackpackAPI.getWornBackpack(SERVER.player(name)))
                .getItem(0).toString());
    }

    /**
     * Setup at time t, changes at about t + 1.5 s, and the 1s rollback reaches back to about t +
     * 0.5 s, so only the changes fall inside it and are undone.
     */
    private static List<String> rollback(String name, String storage, Runnable changes) {
        sleep(1500);
        return TestHost.run(() -> {
            changes.run();
            SERVER.command("/co rollback " + storage + " " + name + " 1s");
        });
    }

    @Test
    void inventoryRollbackRestoresInventoryCuriosAndBackpack() {
        TestHost.run(() -> {
            SERVER.join("RbInv", true);
            SERVER.teleport(2000.5, 64, 0.5);
            SERVER.give("minecraft:diamond", 3);
            SERVER.give("minecraft:paper", 4);
            as(p -> {
                ModVerbs.equipCurio(p, "necklace", 0, Items.DIAMOND, 1);
                ModVerbs.wearBackpack(p);
                ModVerbs.putInBackpack(p, Items.PAPER, 2);
            });
        });
        List<String> out = rollback("RbInv", "inventory", () -> {
            SERVER.give("minecraft:book", 1);
            as(p -> {
                ModVerbs.equipCurio(p, "necklace", 0, Items.AIR, 0);
                ModVerbs.putInBackpack(p, Items.PAPER, 2);
            });
        });
        assertTrue(out.contains("RbInv chat: " + translate("message.coreprotectneo.rollback.inventory_success", "RbInv", "1s")), out::toString);
        // After the rollback the inventory shows the setup counts again, 2 diamonds and 2 paper.
        // The book given inside the window is no longer listed.
        assertEquals(List.of("  slot 0: minecraft:diamond x2", "  slot 1: minecraft:paper x2"), storage("RbInv", "inventory"));
        // The necklace that was emptied inside the window holds its diamond again.
        assertEquals("minecraft:diamond x1", curio("RbInv", "necklace", 0));
        // The backpack is back to the 2 paper from setup, without the 2 added inside the window.
        assertEquals("minecraft:paper x2", backpack("RbInv"));
    }

    @Test
    void enderChestRollbackRestoresTheEnderChest() {
        TestHost.run(() -> {
            SERVER.join("RbEnder", true);
            as(p -> p.getEnderChestInventory().setItem(4, new ItemStack(Items.DIAMOND, 5)));
        });
        List<String> out = rollback("RbEnder", "enderchest", () -> as(p -> {
            p.getEnderChestInventory().setItem(4, ItemStack.EMPTY);
            p.getEnderChestInventory().setItem(0, new ItemStack(Items.PAPER, 1));
        }));
        assertTrue(out.contains("RbEnder chat: " + translate("message.coreprotectneo.rollback.enderchest_success", "RbEnder", "1s")), out::toString);
        // Slot 4 gets its 5 diamonds back, and the paper placed in slot 0 inside the window is
        // gone.
        assertEquals(List.of("  slot 4: minecraft:diamond x5"), storage("RbEnder", "enderchest"));
    }

    @Test
    void backpackRollbackRestoresTheWornBackpackOnly() {
        TestHost.run(() -> {
            SERVER.join("RbPack", true);
            SERVER.give("minecraft:paper", 5);
            as(p -> {
                ModVerbs.wearBackpack(p);
                ModVerbs.putInBackpack(p, Items.PAPER, 3);
            });
        });
        List<String> out = rollback("RbPack", "backpack", () -> as(p -> ModVerbs.putInBackpack(p, Items.PAPER, 2)));
        assertTrue(out.contains("RbPack chat: " + translate("message.coreprotectneo.rollback.backpack_success", "RbPack", "1s")), out::toString);
        // The backpack is back to the 3 paper it held before the window.
        assertEquals("minecraft:paper x3", backpack("RbPack"));
        // A backpack rollback leaves the inventory as it is, so the inventory stays empty after
        // the 2 extra paper went into the backpack.
        assertEquals(List.of(), storage("RbPack", "inventory"));
    }

    @Test
    void curiosRollbackRestoresTheCurioSlots() {
        TestHost.run(() -> {
            SERVER.join("RbCurio", true);
            SERVER.give("minecraft:diamond", 1);
            SERVER.give("minecraft:paper", 1);
            as(p -> ModVerbs.equipCurio(p, "necklace", 0, Items.DIAMOND, 1));
        });
        List<String> out = rollback("RbCurio", "curios", () -> as(p -> ModVerbs.equipCurio(p, "necklace", 0, Items.PAPER, 1)));
        assertTrue(out.contains("RbCurio chat: " + translate("message.coreprotectneo.rollback.curios_success", "RbCurio", "1s")), out::toString);
        // The necklace shows the diamond again instead of the paper put there inside the window.
        assertEquals("minecraft:diamond x1", curio("RbCurio", "necklace", 0));
    }
}
