/*
 * Registers /checkinventory, gated at permission level 2, with one subcommand per StorageView plus
 * a bare player form that defaults to the inventory view. Name suggestions merge online players
 * with names from the database. open resolves the command source and an online target, then
 * openView picks a row count and a fill callback and passes both to
 * ReadOnlyContainerMenu.openLive. The fill callbacks copy stacks slot by slot into the view
 * container and empty every view slot the source does not cover.
 */
package MelnoVik.coreprotectneo.command;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.integration.CuriosBridge;
import MelnoVik.coreprotectneo.integration.TravelersBackpackBridge;
import MelnoVik.coreprotectneo.inventory.ReadOnlyContainerMenu;
import MelnoVik.coreprotectneo.lang.ModLang;
import MelnoVik.coreprotectneo.util.PlayerLookup;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;

/**
 * Read-only view of another online player's storage: inventory, ender chest,
 * Traveler's Backpack, Curios. Shows live copies of the items.
 */
public final class CheckInventoryCommand {

    /**
     * Checked once on the root node, so every subcommand below it is unreachable without this
     * level.
     */
    private static final int ADMIN_PERMISSION = 2;

    private CheckInventoryCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("checkinventory")
                .requires(source -> source.hasPermission(ADMIN_PERMISSION));

        // Each enum constant becomes a literal subcommand taking a single-word player name, so
        // adding a constant adds a subcommand.
        for (StorageView view : StorageView.values()) {
            root.then(Commands.literal(view.literal)
                    .then(Commands.argument("player", StringArgumentType.word())
                            .suggests(CheckInventoryCommand::suggestPlayers)
                            .executes(context -> open(context, view))));
        }

        // Bare `/checkinventory <player>` opens the inventory view. Brigadier prefers a matching
        // literal, so a player named like a view literal must be given after that literal.
        root.then(Commands.argument("player", StringArgumentType.word())
                .suggests(CheckInventoryCommand::suggestPlayers)
                .executes(context -> open(context, StorageView.INVENTORY)));

        dispatcher.register(root);
    }

    private static CompletableFuture<Suggestions> suggestPlayers(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder
    ) {
        // LinkedHashSet keeps online names first, in list order, and drops a database name that
        // repeats an online one.
        Set<String> names = new LinkedHashSet<>();
        // Online names are matched by case-insensitive prefix. The database lookup gets the raw
        // typed text and at most 30 names.
        String remaining = builder.getRemaining().toLowerCase();
        for (ServerPlayer online : context.getSource().getServer().getPlayerList().getPlayers()) {
            String name = online.getGameProfile().getName();
            if (name.toLowerCase().startsWith(remaining)) {
                names.add(name);
            }
        }
        // Any database error is swallowed so completion still offers the online names.
        if (DatabaseManager.getInstance().isReady()) {
            try {
                names.addAll(DatabaseManager.getInstance().repository()
                        .findKnownUserNames(builder.getRemaining(), 30));
            } catch (Exception ignored) {
            }
        }
        names.forEach(builder::suggest);
        return builder.buildFuture();
    }

    private static int open(CommandContext<CommandSourceStack> context, StorageView view) {
        // getPlayer() is null for non-player sources such as the console, which cannot be shown a
        // menu.
        ServerPlayer viewer = context.getSource().getPlayer();
        if (viewer == null) {
            context.getSource().sendFailure(ModLang.msg("message.coreprotectneo.command.players_only"));
            return 0;
        }
        String targetName = StringArgumentType.getString(context, "player");
        // Only online players can be viewed. An unknown or offline name sends a failure message
        // and returns 0.
        return PlayerLookup.findOnline(context.getSource().getServer(), targetName)
                .map(target -> openView(viewer, target, view))
                .orElseGet(() -> {
                    context.getSource().sendFailure(ModLang.msg(
                            "message.coreprotectneo.checkinventory.player_offline",
                            targetName
                    ));
                    return 0;
                });
    }

    private static int openView(ServerPlayer viewer, ServerPlayer target, StorageView view) {
        String targetName = target.getGameProfile().getName();
        return switch (view) {
            case INVENTORY -> {
                // Rows are ceil(slots / 9) clamped to 4..6. A 41-slot inventory gives ceil(4.56) =
                // 5 rows (45 slots), and the last 4 are cleared by fillInventory.
                int rows = Math.min(
                        6,
                        Math.max(4, (int) Math.ceil(target.getInventory().getContainerSize() / 9.0))
                );
                // Items are not copied here. openLive receives the fill callback and decides when
                // to run it against its container.
                ReadOnlyContainerMenu.openLive(
                        viewer,
                        ModLang.msg("message.coreprotectneo.checkinventory.title_inventory", targetName),
                        rows,
                        container -> fillInventory(target, container)
                );
                yield 1;
            }
            case ENDER_CHEST -> {
                // Three rows give 27 slots, the size of a vanilla ender chest, so no ender slot is
                // cut off.
                ReadOnlyContainerMenu.openLive(
                        viewer,
                        ModLang.msg("message.coreprotectneo.checkinventory.title_enderchest", targetName),
                        3,
                        container -> fillEnderChest(target, container)
                );
                yield 1;
            }
            case BACKPACK -> {
                // A missing integration is reported as a plain system message with result 0, and
                // no menu is opened.
                if (!TravelersBackpackBridge.isAvailable()) {
                    viewer.sendSystemMessage(ModLang.msg(
                            "message.coreprotectneo.checkinventory.backpack_unavailable"
                    ));
                    yield 0;
                }
                // When the target wears no backpack, the callback clears the container so the view
                // shows nothing instead of leftover items.
                ReadOnlyContainerMenu.openLive(
                        viewer,
                        ModLang.msg("message.coreprotectneo.checkinventory.title_backpack", targetName),
                        6,
                        container -> TravelersBackpackBridge.findWornBackpack(target)
                                .ifPresentOrElse(
                                        stack -> TravelersBackpackBridge.fillViewContainer(stack, container),
                                        () -> clearContainer(container)
                                )
                );
                yield 1;
            }
            case CURIOS -> {
                if (!CuriosBridge.isAvailable()) {
                    viewer.sendSystemMessage(ModLang.msg(
                            "message.coreprotectneo.checkinventory.curios_unavailable"
                    ));
                    yield 0;
                }
                ReadOnlyContainerMenu.openLive(
                        viewer,
                        ModLang.msg("message.coreprotectneo.checkinventory.title_curios", targetName),
                        6,
                        container -> CuriosBridge.fillViewContainer(target, container)
                );
                yield 1;
            }
        };
    }

    /**
     * Copies the first min(view, inventory) slots by index. Copies keep edits to the view away
     * from the target's real stacks. With a 45-slot view and a 41-slot inventory, slots 41..44 are
     * set empty.
     */
    private static void fillInventory(ServerPlayer target, SimpleContainer container) {
        int size = Math.min(container.getContainerSize(), target.getInventory().getContainerSize());
        for (int i = 0; i < size; i++) {
            ItemStack stack = target.getInventory().getItem(i);
            container.setItem(i, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }
        for (int i = size; i < container.getContainerSize(); i++) {
            container.setItem(i, ItemStack.EMPTY);
        }
    }

    /**
     * Same copy-and-clear as fillInventory. A 27-slot view of a 27-slot ender chest leaves nothing
     * to clear.
     */
    private static void fillEnderChest(ServerPlayer target, SimpleContainer container) {
        PlayerEnderChestContainer ender = target.getEnderChestInventory();
        int size = Math.min(container.getContainerSize(), ender.getContainerSize());
        for (int i = 0; i < size; i++) {
            ItemStack stack = ender.getItem(i);
            container.setItem(i, stack.isEmpty() ? ItemStack.EMPTY : stack.copy());
        }
        for (int i = size; i < container.getContainerSize(); i++) {
            container.setItem(i, ItemStack.EMPTY);
        }
    }

    /**
     * Empties every slot of the view; used when no backpack is found.
     */
    private static void clearContainer(SimpleContainer container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            container.setItem(i, ItemStack.EMPTY);
        }
    }

    /**
     * The literal of each view is the subcommand word typed after /checkinventory.
     */
    private enum StorageView {
        INVENTORY("inventory"),
        ENDER_CHEST("enderchest"),
        BACKPACK("backpack"),
        CURIOS("curios");

        private final String literal;

        StorageView(String literal) {
            this.literal = literal;
        }
    }
}
