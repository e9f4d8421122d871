/*
 * Opens a chest-style window that shows a container's items while refusing every pickup and
 * placement in the chest slots. Both public entry points go through the private open, which picks
 * a vanilla chest menu type from the row count and builds a ViewMenu whose chest slots are swapped
 * for locked ones. openLive fills a fresh container from the filler first. The menu then calls the
 * filler again on every validity check and broadcasts the result, so the view follows its source
 * while it stays open.
 */
package MelnoVik.coreprotectneo.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class ReadOnlyContainerMenu {
    private ReadOnlyContainerMenu() {}

    /**
     * Static view: no filler is passed, so the contents stay as they were when the window opened.
     */
    public static void open(ServerPlayer viewer, Component title, Container container, int rows) {
        open(viewer, title, container, rows, null);
    }

    public static void openLive(ServerPlayer viewer, Component title, int rows, LiveStorageFiller filler) {
        // Nine slots per row to match the chest layout, so 3 rows give 27 slots; the filler runs
        // before opening so the first frame already shows data.
        SimpleContainer container = new SimpleContainer(rows * 9);
        filler.refresh(container);
        open(viewer, title, container, rows, filler);
    }

    private static void open(ServerPlayer viewer, Component title, Container container, int rows, LiveStorageFiller filler) {
        MenuType<?> menuType = menuTypeForRows(rows);
        viewer.openMenu(new SimpleMenuProvider((id, playerInventory, player)
                -> new ViewMenu(menuType, id, playerInventory, container, rows, filler), title));
    }

    /**
     * Rows 1 to 5 map to their own type, and any other value, such as 0 or 7, gets the six-row
     * type.
     */
    private static MenuType<?> menuTypeForRows(int rows) {
        return switch (rows) {
            case 1 -> MenuType.GENERIC_9x1;
            case 2 -> MenuType.GENERIC_9x2;
            case 3 -> MenuType.GENERIC_9x3;
            case 4 -> MenuType.GENERIC_9x4;
            case 5 -> MenuType.GENERIC_9x5;
            default -> MenuType.GENERIC_9x6;
        };
    }

    private static final class ViewMenu extends ChestMenu {
        private final LiveStorageFiller liveFiller;
        private final SimpleContainer liveContainer;

        ViewMenu(MenuType<?> type, int id, Inventory playerInventory, Container container, int rows, LiveStorageFiller filler) {
            super(type, id, playerInventory, container, rows);
            this.liveFiller = filler;
            // Only a SimpleContainer can be refilled, so for any other container this stays null
            // and stillValid never refreshes.
            this.liveContainer = container instanceof SimpleContainer simple ? simple : null;
            // Only slots backed by the shown container are swapped, so the player's own inventory
            // slots below keep their normal behaviour.
            for (Slot slot : this.slots) {
                if (slot.container == container) {
                    replaceWithReadOnly(slot);
                }
            }
        }

        private void replaceWithReadOnly(Slot original) {
            int index = this.slots.indexOf(original);
            if (index < 0) {
                return;
            }
            // The replacement keeps the original container, index and screen position, so the
            // client layout does not change and only the permissions differ.
            Slot readOnly = new Slot(original.container, original.getSlotIndex(), original.x, original.y) {
                @Override
                public boolean mayPickup(Player player) {
                    return false;
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            };
            this.slots.set(index, readOnly);
        }

        @Override
        public boolean stillValid(Player player) {
            // Live views re-read their source on every validity check so the contents stay current.
            if (liveFiller != null && liveContainer != null) {
                liveFiller.refresh(liveContainer);
                broadcastChanges();
            }
            // Always true, so the window never closes on its own because of distance or a missing
            // block.
            return true;
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            return ItemStack.EMPTY;
        }
    }
}
