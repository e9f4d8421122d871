/*
 * Shows a read-only 54-slot chest screen that lists command help entries as named paper items,
 * with a language toggle and a close button in reserved slots. open fills a fresh container in the
 * chosen language and opens a HelpChestMenu over it. That menu handles every click itself: the
 * toggle closes the screen and reopens it in the other language, the close button shuts it, and an
 * entry slot prints its command to chat. slotToEntry must skip the reserved slots in the same
 * order as the fill loop in open, or clicks would resolve to the wrong entry. The language is not
 * stored anywhere; it travels as an argument to each open.
 */
package MelnoVik.coreprotectneo.inventory;

import MelnoVik.coreprotectneo.lang.ModLang;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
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

/**
 * Interactive command-reference GUI (6 × 9 = 54 slots).
 *
 * <p>Slot 8 is the language toggle (Russian ↔ English).
 * Slot 53 is the close button.
 */
public final class HelpMenu {

    private static final int ROWS  = 6;
    private static final int SIZE  = ROWS * 9; // 54
    /**
     * Both reserved indices must stay below SIZE and are skipped by the fill loop in open and by
     * slotToEntry alike.
     */
    private static final int LANG_SLOT  = 8;
    private static final int CLOSE_SLOT = 53;

    private HelpMenu() {}

    // ── Command entries ───────────────────────────────────────────────────────

    private record HelpEntry(String command, String enDesc, String ruDesc) {}

    /**
     * List order decides placement: the 15 entries fill slots 0–7 and 9–15. Because the fill loop
     * stops at SIZE, at most 52 entries can ever appear.
     */
    private static final List<HelpEntry> ENTRIES = List.of(
            new HelpEntry("/co i",
                    "Toggle block inspector (available to all players)\n" +
                    "Right-click any block to see who placed/broke it.",
                    "Включить/выключить инспектор блоков (для всех игроков)\n" +
                    "ПКМ на блок — узнаешь кто поставил/сломал."),

            new HelpEntry("/co page <n>",
                    "Browse history pages (use after /co i lookup).",
                    "Листать страницы истории (после просмотра через /co i)."),

            new HelpEntry("/co near <radius>",
                    "Show block-change history in a radius around you. (admin)",
                    "История изменений блоков рядом с тобой. (админ)"),

            new HelpEntry("/co near mobs <radius>",
                    "Show mob-interaction history nearby. (admin)",
                    "История взаимодействий с мобами рядом. (админ)"),

            new HelpEntry("/co rollback block <time>",
                    "Rollback the looked-at block to its state before <time>. (admin)\n" +
                    "Examples: 30s  5m  1h  2d  1h30m",
                    "Откатить блок под прицелом на состояние до <время>. (админ)\n" +
                    "Примеры: 30s  5m  1h  2d  1h30m"),

            new HelpEntry("/co rollback inventory <player> <time>",
                    "Restore a player's main inventory to state before <time>. (admin)",
                    "Восстановить инвентарь игрока до <время>. (админ)"),

            new HelpEntry("/co rollback enderchest <player> <time>",
                    "Restore a player's ender chest to state before <time>. (admin)",
                    "Восстановить эндер-сундук игрока до <время>. (админ)"),

            new HelpEntry("/co rollback backpack <player> <time>",
                    "Restore a player's Traveler's Backpack before <time>. (admin)",
                    "Восстановить рюкзак игрока (Traveler's Backpack) до <время>. (админ)"),

            new HelpEntry("/co rollback curios <player> <time>",
                    "Restore a player's Curios slots before <time>. (admin)",
                    "Восстановить слоты Curios игрока до <время>. (админ)"),

            new HelpEntry("/co rollback area <radius> <time>",
                    "Rollback all block changes within radius before <time>. (admin)",
                    "Откатить все изменения блоков в радиусе до <время>. (админ)"),

            new HelpEntry("/checkinventory <type> <player>",
                    "Open a live read-only view of a player's inventory.\n" +
                    "Types: inventory | enderchest | backpack | curios  (admin)",
                    "Открыть инвентарь игрока в режиме реального времени (только чтение).\n" +
                    "Типы: inventory | enderchest | backpack | curios  (админ)"),

            new HelpEntry("/co sable",
                    "List all live Sable physics objects on the server. (admin)",
                    "Список всех активных физических объектов Sable на сервере. (админ)"),

            new HelpEntry("/co sable control",
                    "Show the physics-object control interaction log. (admin)",
                    "Журнал взаимодействий с управлением физических объектов. (админ)"),

            new HelpEntry("/co sable coords [player] [#]",
                    "Open a picker or print coords of a physics object.\n" +
                    "Add tp at the end to pull it to you. (admin)",
                    "Открыть выбор или показать координаты физического объекта.\n" +
                    "Добавь tp в конец — объект прилетит к тебе. (админ)"),

            new HelpEntry("/co sable tp <player> <#>",
                    "Teleport (pull) the player's Nth physics construction to your position. (admin)",
                    "Телепортировать (притянуть) N-ю конструкцию игрока к твоей позиции. (админ)")
    );

    // ── Public API ────────────────────────────────────────────────────────────

    public static void open(ServerPlayer player) {
        // With no explicit language, the active language from ModLang decides which descriptions
        // and labels are shown.
        open(player, ModLang.getActiveLanguage());
    }

    public static void open(ServerPlayer player, String lang) {
        // Any value other than exactly "ru", including null, produces the English layout.
        boolean ru = "ru".equals(lang);
        SimpleContainer container = new SimpleContainer(SIZE);

        // Dedicated slots
        container.setItem(LANG_SLOT,  makeLangToggle(ru));
        container.setItem(CLOSE_SLOT, makeCloseButton(ru));

        // Fill remaining slots with command entries (slot 8 and 53 reserved)
        int entryIdx = 0;
        // The slot index advances on every pass, but the entry index advances only on non-reserved
        // slots; the loop ends when the entries run out, so the remaining slots stay empty.
        for (int slot = 0; slot < SIZE && entryIdx < ENTRIES.size(); slot++) {
            if (slot == LANG_SLOT || slot == CLOSE_SLOT) continue;
            container.setItem(slot, makeEntryItem(ENTRIES.get(entryIdx), ru));
            entryIdx++;
        }

        Component title = ru
                ? Component.literal("§6CoreProtectNeo §7— §fСправка по командам")
                : Component.literal("§6CoreProtectNeo §7— §fCommand Reference");

        // The factory captures this container and the language flag, so the menu shows exactly the
        // items built above and knows which language to switch away from.
        player.openMenu(new SimpleMenuProvider(
                (id, inv, p) -> new HelpChestMenu(id, inv, container, ROWS, ru),
                title));
    }

    // ── Item builders ─────────────────────────────────────────────────────────

    private static ItemStack makeLangToggle(boolean currentlyRu) {
        ItemStack stack = new ItemStack(Items.BOOK);
        if (currentlyRu) {
            stack.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§b[RU] §7→ Switch to EN"));
        } else {
            stack.set(DataComponents.CUSTOM_NAME,
                    Component.literal("§b[EN] §7→ Switch to RU"));
        }
        List<Component> lore = new ArrayList<>();
        lore.add(Component.literal(currentlyRu ? "§7Нажми, чтобы переключиться на английский"
                : "§7Click to switch to Russian")
                .withStyle(ChatFormatting.GRAY));
        stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }

    private static ItemStack makeCloseButton(boolean ru) {
        ItemStack stack = new ItemStack(Items.RED_STAINED_GLASS_PANE);
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal(ru ? "§cЗакрыть" : "§cClose"));
        // Sets an explicitly empty lore on the close button.
        stack.set(DataComponents.LORE, new ItemLore(List.of()));
        return stack;
    }

    private static ItemStack makeEntryItem(HelpEntry entry, boolean ru) {
        ItemStack stack = new ItemStack(Items.PAPER);
        stack.set(DataComponents.CUSTOM_NAME,
                Component.literal("§b" + entry.command()));

        List<Component> lore = new ArrayList<>();
        String desc = ru ? entry.ruDesc() : entry.enDesc();
        // Each newline-separated part of the description becomes its own lore line, so "/co i"
        // gets two grey lines followed by the dark-grey hint.
        for (String line : desc.split("\n")) {
            lore.add(Component.literal("§7" + line));
        }
        // This hint is added in English whichever language is chosen.
        lore.add(Component.literal("§8Click to copy to chat")
                .withStyle(ChatFormatting.DARK_GRAY));
        stack.set(DataComponents.LORE, new ItemLore(lore));
        return stack;
    }

    // ── Read-only container ───────────────────────────────────────────────────

    private static final class HelpChestMenu extends ChestMenu {
        private final boolean currentlyRu;

        HelpChestMenu(int id, Inventory playerInventory, Container container,
                      int rows, boolean currentlyRu) {
            // GENERIC_9x6 matches ROWS = 6, so the screen layout and the 54-slot container agree.
            super(MenuType.GENERIC_9x6, id, playerInventory, container, rows);
            this.currentlyRu = currentlyRu;
            // Runs after the superclass constructor, because the slot list it rewrites is only
            // populated by then.
            lockContainerSlots(container);
        }

        @Override
        public void clicked(int slotId, int button, ClickType clickType, Player player) {
            // super.clicked is never called on any path, so no click picks up, places or swaps an
            // item; clicks from a non-server player are ignored entirely.
            if (!(player instanceof ServerPlayer sp)) return;

            if (slotId == LANG_SLOT) {
                // Toggle: reopen the menu in the other language
                String newLang = currentlyRu ? "en" : "ru";
                // Closes the current screen first, then defers the reopen to the server's task
                // queue instead of opening the new menu inside this click handler.
                sp.closeContainer();
                MinecraftServer server = sp.getServer();
                if (server != null) {
                    server.execute(() -> HelpMenu.open(sp, newLang));
                }
                return;
            }

            if (slotId == CLOSE_SLOT) {
                sp.closeContainer();
                return;
            }

            // Echo the clicked entry's command to chat
            HelpEntry entry = slotToEntry(slotId);
            if (entry != null) {
                sp.sendSystemMessage(Component.literal("§8Command: §b" + entry.command()));
            }
        }

        @Override
        public boolean stillValid(Player player) { return true; }

        @Override
        public ItemStack quickMoveStack(Player player, int index) { return ItemStack.EMPTY; }

        /** Maps a container slot index to the corresponding HelpEntry (skipping reserved slots). */
        private static HelpEntry slotToEntry(int slotId) {
            // Mirrors the fill loop in open: slot 9 skips reserved slot 8 and maps to entry 8,
            // "/co rollback curios"; slot 20 maps to index 19, which is past the 15 entries, so it
            // yields null.
            int entryIdx = 0;
            for (int slot = 0; slot < SIZE; slot++) {
                if (slot == LANG_SLOT || slot == CLOSE_SLOT) continue;
                if (slot == slotId)
                    return entryIdx < ENTRIES.size() ? ENTRIES.get(entryIdx) : null;
                entryIdx++;
            }
            return null;
        }

        private void lockContainerSlots(Container container) {
            // The slot list also holds the player's inventory slots; only those backed by the help
            // container are replaced.
            for (int i = 0; i < this.slots.size(); i++) {
                Slot s = this.slots.get(i);
                if (s.container == container) {
                    // Each replacement keeps the original index and screen position but refuses
                    // both pickup and placement.
                    this.slots.set(i, new Slot(container, s.getSlotIndex(), s.x, s.y) {
                        @Override public boolean mayPickup(Player p) { return false; }
                        @Override public boolean mayPlace(ItemStack st) { return false; }
                    });
                }
            }
        }
    }
}
