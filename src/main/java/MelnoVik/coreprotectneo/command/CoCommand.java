/*
 * Builds the /co command tree: i toggles inspect mode, help opens a menu, near lists nearby
 * activity or mobs, page moves through results, rollback restores blocks, areas or a named
 * player's storage, and the Sable nodes are attached from another service. The root node has no
 * permission check, so i, help and page are open to any player, while near uses canUseNear and
 * rollback and the Sable nodes require isAdmin. Every executor first calls requirePlayer and
 * returns 0 on null, then returns the int result of the service it delegates to. Player-name
 * suggestions for storage rollbacks merge online players with names from the database.
 */
package MelnoVik.coreprotectneo.command;

import MelnoVik.coreprotectneo.command.page.LookupSessionService;
import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.inspect.InspectService;
import MelnoVik.coreprotectneo.integration.BloomisDonateBridge;
import MelnoVik.coreprotectneo.lang.ModLang;
import MelnoVik.coreprotectneo.model.PlayerStorageType;
import MelnoVik.coreprotectneo.near.NearService;
import MelnoVik.coreprotectneo.rollback.RollbackAreaService;
import MelnoVik.coreprotectneo.rollback.RollbackBlockService;
import MelnoVik.coreprotectneo.rollback.RollbackPlayerStorageService;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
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

public final class CoCommand {

    /**
     * Level used by isAdmin for rollback and the Sable nodes, and checked first by canUseNear.
     */
    private static final int ADMIN_PERMISSION = 2;

    private CoCommand() {
    }

    private static boolean isAdmin(CommandSourceStack source) {
        return source.hasPermission(ADMIN_PERMISSION);
    }

    /** `/co near` is open to admins and to players allowed by the donate bridge. */
    private static boolean canUseNear(CommandSourceStack source) {
        if (isAdmin(source)) {
            return true;
        }
        // A source whose entity is not a ServerPlayer can pass only through the admin check.
        return source.getEntity() instanceof ServerPlayer player && BloomisDonateBridge.canUseCoNear(player);
    }

    /**
     * On a non-player source it sends the failure itself and returns null, so callers only need to
     * return 0.
     */
    private static ServerPlayer requirePlayer(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(ModLang.msg("message.coreprotectneo.command.players_only"));
        }
        return player;
    }

    /** Suggests online players, plus known names from the database when it is ready. */
    private static CompletableFuture<Suggestions> suggestPlayers(
            CommandContext<CommandSourceStack> context,
            SuggestionsBuilder builder
    ) {
        Set<String> names = new LinkedHashSet<>();
        // Case-insensitive prefix match on online names. LinkedHashSet keeps them ahead of
        // database names and removes repeats.
        String remaining = builder.getRemaining().toLowerCase();
        for (ServerPlayer online : context.getSource().getServer().getPlayerList().getPlayers()) {
            String name = online.getGameProfile().getName();
            if (name.toLowerCase().startsWith(remaining)) {
                names.add(name);
            }
        }
        if (DatabaseManager.getInstance().isReady()) {
            try {
                // The raw typed text is passed, capped at 30 results, and any database error is
                // dropped so online names are still offered.
                names.addAll(DatabaseManager.getInstance().repository()
                        .findKnownUserNames(builder.getRemaining(), 30));
            } catch (Exception ignored) {
            }
        }
        names.forEach(builder::suggest);
        return builder.buildFuture();
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // No requires on the root, so only the near, rollback and Sable branches are restricted.
        dispatcher.register(
                Commands.literal("co")
                        .then(Commands.literal("i")
                                .executes(context -> {
                                    ServerPlayer player = requirePlayer(context);
                                    if (player == null) {
                                        return 0;
                                    }
                                    // Each call flips inspect mode for this player, so the same
                                    // command turns it on and off.
                                    InspectService.toggleInspect(player);
                                    return 1;
                                }))
                        .then(Commands.literal("help")
                                .executes(context -> {
                                    ServerPlayer player = requirePlayer(context);
                                    if (player == null) {
                                        return 0;
                                    }
                                    return HelpService.run(player);
                                }))
                        .then(buildNear())
                        .then(buildPage())
                        .then(buildRollback())
                        .then(SableCommandService.buildNodes().requires(CoCommand::isAdmin))
        );
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildPage() {
        // The parser rejects page numbers below 1 before the executor runs.
        return Commands.literal("page")
                .then(Commands.argument("page", IntegerArgumentType.integer(1))
                        .executes(context -> {
                            ServerPlayer player = requirePlayer(context);
                            if (player == null) {
                                return 0;
                            }
                            int page = IntegerArgumentType.getInteger(context, "page");
                            return LookupSessionService.showPage(player, page);
                        }));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildNear() {
        // The requires check hides both near forms from players who may not use them. Radius has a
        // minimum of 1 but no maximum here.
        return Commands.literal("near")
                .requires(CoCommand::canUseNear)
                .then(Commands.argument("radius", IntegerArgumentType.integer(1))
                        .executes(context -> {
                            ServerPlayer player = requirePlayer(context);
                            if (player == null) {
                                return 0;
                            }
                            int radius = IntegerArgumentType.getInteger(context, "radius");
                            return NearService.runNear(player, radius);
                        }))
                .then(Commands.literal("mobs")
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1))
                                .executes(context -> {
                                    ServerPlayer player = requirePlayer(context);
                                    if (player == null) {
                                        return 0;
                                    }
                                    int radius = IntegerArgumentType.getInteger(context, "radius");
                                    // Same radius rules as plain near, handed to the mob variant
                                    // of the service.
                                    return NearService.runNearMobs(player, radius);
                                })));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildRollback() {
        // Every time argument is a greedy string: it takes the rest of the input, spaces included,
        // so it must be last and is passed unparsed to the service.
        return Commands.literal("rollback")
                .requires(CoCommand::isAdmin)
                .then(Commands.literal("block")
                        .then(Commands.argument("time", StringArgumentType.greedyString())
                                .executes(context -> {
                                    // Block rollback takes no target player; which blocks are
                                    // affected is left to RollbackBlockService.
                                    ServerPlayer player = requirePlayer(context);
                                    if (player == null) {
                                        return 0;
                                    }
                                    String time = StringArgumentType.getString(context, "time");
                                    return RollbackBlockService.run(player, time);
                                })))
                .then(Commands.literal("inventory")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(CoCommand::suggestPlayers)
                                .then(Commands.argument("time", StringArgumentType.greedyString())
                                        .executes(context -> rollbackStorage(
                                                context,
                                                PlayerStorageType.INVENTORY
                                        )))))
                .then(Commands.literal("enderchest")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(CoCommand::suggestPlayers)
                                .then(Commands.argument("time", StringArgumentType.greedyString())
                                        .executes(context -> rollbackStorage(
                                                context,
                                                PlayerStorageType.ENDER_CHEST
                                        )))))
                .then(Commands.literal("backpack")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(CoCommand::suggestPlayers)
                                .then(Commands.argument("time", StringArgumentType.greedyString())
                                        .executes(context -> rollbackStorage(
                                                context,
                                                PlayerStorageType.BACKPACK
                                        )))))
                .then(Commands.literal("curios")
                        .then(Commands.argument("player", StringArgumentType.word())
                                .suggests(CoCommand::suggestPlayers)
                                .then(Commands.argument("time", StringArgumentType.greedyString())
                                        .executes(context -> rollbackStorage(
                                                context,
                                                PlayerStorageType.CURIOS
                                        )))))
                .then(Commands.literal("area")
                        .then(Commands.argument("radius", IntegerArgumentType.integer(1))
                                .then(Commands.argument("time", StringArgumentType.greedyString())
                                        .executes(context -> {
                                            ServerPlayer player = requirePlayer(context);
                                            if (player == null) {
                                                return 0;
                                            }
                                            // Area rollback reads radius before time; radius is at
                                            // least 1, time is the raw remainder.
                                            int radius = IntegerArgumentType.getInteger(context, "radius");
                                            String time = StringArgumentType.getString(context, "time");
                                            return RollbackAreaService.run(player, radius, time);
                                        }))));
    }

    /**
     * Shared executor for the four storage literals, which differ only in the PlayerStorageType
     * passed in.
     */
    private static int rollbackStorage(
            CommandContext<CommandSourceStack> context,
            PlayerStorageType storageType
    ) {
        ServerPlayer player = requirePlayer(context);
        if (player == null) {
            return 0;
        }
        // The target name is not resolved here, so it may name an offline player;
        // RollbackPlayerStorageService decides what to do with it.
        String target = StringArgumentType.getString(context, "player");
        String time = StringArgumentType.getString(context, "time");
        return RollbackPlayerStorageService.run(player, storageType, target, time);
    }
}
