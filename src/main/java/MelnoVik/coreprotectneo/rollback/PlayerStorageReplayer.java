/*
 * Writes a reconstructed slot map into one kind of player-linked storage: apply picks the target
 * from the storage type, covering the main inventory, the ender chest, a worn backpack and Curios
 * slots. The inventory and the ender chest are cleared in full and then filled from the map, with
 * out-of-range keys skipped. Backpack and Curios writing is handed to their integration bridges.
 */
package MelnoVik.coreprotectneo.rollback;

import MelnoVik.coreprotectneo.integration.CuriosBridge;
import MelnoVik.coreprotectneo.integration.TravelersBackpackBridge;
import MelnoVik.coreprotectneo.model.PlayerStorageType;
import MelnoVik.coreprotectneo.model.SimpleItemStack;

import java.util.Map;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Applies reconstructed player-linked storage to live player and item instances.
 */
public final class PlayerStorageReplayer {
    private PlayerStorageReplayer() {}

    /**
     * Storage types without a case here are ignored.
     */
    public static void apply(ServerPlayer player, PlayerStorageType storageType, Map<Integer, SimpleItemStack> slots) {
        switch (storageType) {
            case INVENTORY -> applyInventory(player, slots);
            case ENDER_CHEST -> applyEnderChest(player, slots);
            case BACKPACK -> applyBackpack(player, slots);
            case CURIOS -> applyCurios(player, slots);
            default -> {
            }
        }
    }

    public static void applyInventory(ServerPlayer player, Map<Integer, SimpleItemStack> slots) {
        Inventory inventory = player.getInventory();
        // Clearing first means slots absent from the map end up empty.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            inventory.setItem(i, ItemStack.EMPTY);
        }

        for (Map.Entry<Integer, SimpleItemStack> entry : slots.entrySet()) {
            int slot = entry.getKey();
            if (slot < 0 || slot >= inventory.getContainerSize()) {
                continue;
            }
            inventory.setItem(slot, toItemStack(entry.getValue()));
        }

        // Sends the new inventory contents to the client through the player's inventory menu.
        player.inventoryMenu.broadcastChanges();
    }

    public static void applyEnderChest(ServerPlayer player, Map<Integer, SimpleItemStack> slots) {
        PlayerEnderChestContainer ender = player.getEnderChestInventory();
        // The ender chest uses the same clear-then-fill order as the inventory, bounded by its own
        // size.
        for (int i = 0; i < ender.getContainerSize(); i++) {
            ender.setItem(i, ItemStack.EMPTY);
        }

        for (Map.Entry<Integer, SimpleItemStack> entry : slots.entrySet()) {
            int slot = entry.getKey();
            if (slot < 0 || slot >= ender.getContainerSize()) {
                continue;
            }
            ender.setItem(slot, toItemStack(entry.getValue()));
        }
    }

    public static void applyBackpack(ServerPlayer player, Map<Integer, SimpleItemStack> slots) {
        // Only a backpack the bridge reports as worn is written; when none is found the slots are
        // dropped and nothing changes.
        Optional<ItemStack> backpack = TravelersBackpackBridge.findWornBackpack(player);
        if (backpack.isEmpty()) {
            return;
        }
        TravelersBackpackBridge.applyStorage(backpack.get(), slots);
    }

    public static void applyCurios(ServerPlayer player, Map<Integer, SimpleItemStack> slots) {
        CuriosBridge.apply(player, slots);
    }

    /**
     * Components are applied only when the stored set is non-empty.
     */
    private static ItemStack toItemStack(SimpleItemStack stack) {
        ItemStack itemStack = new ItemStack(stack.getItem(), stack.getCount());
        if (!stack.getComponents().isEmpty()) {
            itemStack.applyComponents(stack.getComponents());
        }
        return itemStack;
    }
}
