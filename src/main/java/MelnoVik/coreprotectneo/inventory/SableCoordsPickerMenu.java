/*
 * Shows up to 54 objects as named compass icons in a six-row chest window and turns clicks on them
 * into callbacks. open puts each entry into the container slot with the same index, and PickerMenu
 * maps a clicked slot id back to the entry at that index in the same list, so list order is slot
 * order. Shift-click runs the teleport callback and any other click runs the coordinates callback.
 * Chest slots are replaced by slots that refuse pickup and placement, and clicked never passes on
 * to the base handler, so no item moves anywhere in the window.
 */
package MelnoVik.coreprotectneo.inventory;

import MelnoVik.coreprotectneo.lang.ModLang;
import MelnoVik.coreprotectneo.model.history.SableObjectEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

public final class SableCoordsPickerMenu {
    /**
     * Six rows give 9 * 6 = 54 slots, the most entries the picker can show.
     */
    private static final int ROWS = 6;

    private SableCoordsPickerMenu() {}

    public static void open(
            ServerPlayer player,
            List<SableObjectEntry> objects,
            Component title,
            BiConsumer<ServerPlayer, SableObjectEntry> onTp,
            BiConsumer<ServerPlayer, SableObjectEntry> onCoords
    ) {
        SimpleContainer container = new SimpleContainer(ROWS * 9);
        // Stops at whichever runs out first; with 60 objects only entries 0 to 53 get icons, and
        // the last six can't be clicked either, because clicked rejects ids of 54 and above.
        for (int i = 0; i < objects.size() && i < container.getContainerSize(); i++) {
            container.setItem(i, toItem(objects.get(i)));
        }

        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new PickerMenu(
                        id,
                        inventory,
                        container,
                        ROWS,
                        objects,
                        onTp,
                        onCoords
                ),
                title
        ));
    }

    private static ItemStack toItem(SableObjectEntry entry) {
        ItemStack stack = new ItemStack(Items.COMPASS);
        // The name reads "#<index> <owner> — <display name>", e.g. index 3 gives a title starting
        // with "#3".
        stack.set(DataComponents.CUSTOM_NAME, Component.literal(
                "#" + entry.playerIndex() + " " + entry.primaryOwner() + " — " + entry.displayName()
        ).withStyle(ChatFormatting.GOLD));

        // Lore lines in order: owner, index, centre coordinates, then the hints for a plain click
        // and a shift-click.
        List<Component> lore = new ArrayList<>();
        lore.add(ModLang.msg("message.coreprotectneo.sable.menu_owner", entry.primaryOwner()).withStyle(ChatFormatting.AQUA));
        lore.add(ModLang.msg("message.coreprotectneo.sable.menu_index", entry.playerIndex()).withStyle(ChatFormatting.GRAY));
        lore.add(ModLang.msg(
                "message.coreprotectneo.sable.menu_coords",
                formatCoord(entry.centerX()),
                formatCoord(entry.centerY()),
                formatCoord(entry.centerZ())
        ).withStyle(ChatFormatting.WHITE));
        lore.add(ModLang.msg("message.coreprotectneo.sable.menu_click_coords").withStyle(ChatFormatting.GREEN));
        lore.add(ModLang.msg("message.coreprotectneo.sable.menu_shift_tp_object").withStyle(ChatFormatting.YELLOW));
        stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }

    /**
     * One decimal place with Locale.ROOT, so the separator is always a dot whatever the server
     * locale; 12.34 becomes "12.3" and -0.06 becomes "-0.1".
     */
    private static String formatCoord(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static final class PickerMenu extends ChestMenu {
        private final List<SableObjectEntry> objects;
        private final BiConsumer<ServerPlayer, SableObjectEntry> onTp;
        private final BiConsumer<ServerPlayer, SableObjectEntry> onCoords;

        PickerMenu(
                int id,
                Inventory playerInventory,
                Container container,
                int rows,
                List<SableObjectEntry> objects,
                BiConsumer<ServerPlayer, SableObjectEntry> onTp,
                BiConsumer<ServerPlayer, SableObjectEntry> onCoords
        ) {
            // The type is always GENERIC_9x6 whatever rows holds; open always passes ROWS, so the
            // two agree.
            super(MenuType.GENERIC_9x6, id, playerInventory, container, rows);
            this.objects = objects;
            this.onTp = onTp;
            this.onCoords = onCoords;
            lockContainerSlots(container);
        }

        @Override
        public void clicked(int slotId, int button, ClickType clickType, Player player) {
            // A menu that is not on the server does nothing, so the callbacks run only with a
            // ServerPlayer.
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }
            // Negative ids, such as clicks outside the window, do nothing. So do ids with no
            // entry, like empty chest slots past the end of the list, and the player's own slots
            // below the chest.
            if (slotId < 0 || slotId >= objects.size() || slotId >= ROWS * 9) {
                return;
            }
            // Shift-click teleports to the object, any other click reports its coordinates.
            SableObjectEntry entry = objects.get(slotId);
            // QUICK_MOVE is the click type a shift-click sends.
            if (clickType == ClickType.QUICK_MOVE) {
                onTp.accept(serverPlayer, entry);
            } else {
                onCoords.accept(serverPlayer, entry);
            }
        }

        @Override
        public boolean stillValid(Player player) {
            // Always true, so the picker stays open however far the player moves.
            return true;
        }

        @Override
        public ItemStack quickMoveStack(Player player, int index) {
            // Returning EMPTY keeps any quick-move path from transferring a stack.
            return ItemStack.EMPTY;
        }

        /**
         * Swaps each slot backed by the chest container for one that refuses pickup and placement,
         * leaving the player inventory slots as they are.
         */
        private void lockContainerSlots(Container container) {
            for (Slot slot : this.slots) {
                if (slot.container == container) {
                    int menuIndex = this.slots.indexOf(slot);
                    if (menuIndex < 0) {
                        continue;
                    }
                    // The new slot keeps the container, slot index and screen position, and set
                    // keeps the menu index, so slot ids still line up with the list.
                    this.slots.set(menuIndex, new Slot(container, slot.getSlotIndex(), slot.x, slot.y) {
                        @Override
                        public boolean mayPickup(Player player) {
                            return false;
                        }

                        @Override
                        public boolean mayPlace(ItemStack stack) {
                            return false;
                        }
                    });
                }
            }
        }
    }
}
