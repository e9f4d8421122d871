/*
 * Builds the Brigadier "sable" command tree: it lists tracked Sable objects and control history,
 * shows an object's coordinates, opens a picker menu, and moves an object in front of the
 * executing player. Paths that read object entries first call refreshLive, then query the database
 * repository and pass the rows through filterLiveObjects, so only sub-levels the bridge still
 * reports as live survive. Objects are addressed by owner name plus stored playerIndex, which
 * resolveLiveEntry matches. Coordinate lines carry click links that re-enter the tp path. Command
 * methods return 1 on success and 0 on failure, sending a localized message either way, and most
 * check requireSable before touching the database.
 */
package MelnoVik.coreprotectneo.command;

import MelnoVik.coreprotectneo.command.page.LookupSessionService;
import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.integration.SableBridge;
import MelnoVik.coreprotectneo.inventory.SableCoordsPickerMenu;
import MelnoVik.coreprotectneo.lang.ModLang;
import MelnoVik.coreprotectneo.model.history.SableControlLogEntry;
import MelnoVik.coreprotectneo.model.history.SableObjectEntry;
import MelnoVik.coreprotectneo.sable.SableObjectTracker;
import MelnoVik.coreprotectneo.util.TimeUtil;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Команды Sable: список аппаратов и управления, координаты по игроку и индексу. */
public final class SableCommandService {
    /**
     * RGB value applied through withColor to headers, object names and coordinates; suggestion
     * tooltips use ChatFormatting.GOLD instead.
     */
    private static final int GOLD = 0xFCBA03;
    /**
     * Row cap for the unfiltered object list and for control history; owner lookups pass no cap.
     * The liveness filter runs after the cap, so fewer than 500 live entries can appear even when
     * more live objects exist.
     */
    private static final int QUERY_LIMIT = 500;

    /**
     * Holds only static members, so it is never instantiated.
     */
    private SableCommandService() {}

    /**
     * The bare literal runs listObjects. Each subcommand is registered under two literal aliases
     * that share one handler, so a behaviour change must cover both spellings.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> buildNodes() {
        return Commands.literal("sable")
            .executes(ctx -> listObjects(ctx.getSource()))
            .then(Commands.literal("управление").executes(ctx -> listControls(ctx.getSource())))
            .then(Commands.literal("control").executes(ctx -> listControls(ctx.getSource())))
            .then(buildCoordsNodes("корды"))
            .then(buildCoordsNodes("coords"))
            .then(buildTpNodes("тп"))
            .then(buildTpNodes("tp"));
    }

    /**
     * Both arguments are required here; the bare literal and the literal with only a player have
     * no executes, so Brigadier reports them as incomplete. integer(1) makes the parser reject 0
     * and negative indices before any handler runs.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildTpNodes(String name) {
        return Commands.literal(name)
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests(SableCommandService::suggestOwners)
                .then(Commands.argument("index", IntegerArgumentType.integer(1))
                    .suggests(SableCommandService::suggestIndices)
                    .executes(ctx -> teleportObjectToPlayer(ctx.getSource(),
                        StringArgumentType.getString(ctx, "player"),
                        IntegerArgumentType.getInteger(ctx, "index")))));
    }

    /**
     * Depth selects the action: the bare literal opens the picker for all owners, a player opens
     * it filtered to that owner, player plus index prints one coordinates line, and the trailing
     * "tp" literal teleports the object, which is the form tpObjectLink emits.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> buildCoordsNodes(String name) {
        return Commands.literal(name)
            .executes(ctx -> openCoordsPicker(ctx.getSource(), null))
            .then(Commands.argument("player", StringArgumentType.word())
                .suggests(SableCommandService::suggestOwners)
                .executes(ctx -> openCoordsPicker(ctx.getSource(), StringArgumentType.getString(ctx, "player")))
                .then(Commands.argument("index", IntegerArgumentType.integer(1))
                    .suggests(SableCommandService::suggestIndices)
                    .executes(ctx -> showCoords(ctx.getSource(),
                        StringArgumentType.getString(ctx, "player"),
                        IntegerArgumentType.getInteger(ctx, "index")))
                    .then(Commands.literal("tp")
                        .executes(ctx -> teleportObjectToPlayer(ctx.getSource(),
                            StringArgumentType.getString(ctx, "player"),
                            IntegerArgumentType.getInteger(ctx, "index"))))));
    }

    /**
     * Offers owner names from the repository whose lowercase form starts with the typed text.
     * Names come straight from the database with no liveness filter, so an owner whose objects are
     * all gone can still be suggested. Repository errors are swallowed and leave the suggestions
     * empty.
     */
    public static CompletableFuture<Suggestions> suggestOwners(
        CommandContext<CommandSourceStack> ctx,
        SuggestionsBuilder builder
    ) {
        // Returns an empty suggestion set instead of calling the repository while the database is
        // not ready.
        if (!DatabaseManager.getInstance().isReady()) {
            return builder.buildFuture();
        }
        refreshLive(ctx.getSource());
        // Locale.ROOT keeps the case mapping independent of the server locale, so prefix matching
        // behaves the same on every host.
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        try {
            var owners = DatabaseManager.getInstance().repository().getSableObjectOwners();
            for (String owner : owners) {
                if (owner.toLowerCase(Locale.ROOT).startsWith(remaining)) {
                    builder.suggest(owner);
                }
            }
        } catch (Exception ignored) {
        }
        return builder.buildFuture();
    }

    /**
     * Suggests the stored playerIndex of every live object the owner has, the number the command
     * resolves. Lookup errors are swallowed so suggestions just come back empty.
     */
    public static CompletableFuture<Suggestions> suggestIndices(
        CommandContext<CommandSourceStack> ctx,
        SuggestionsBuilder builder
    ) {
        if (!DatabaseManager.getInstance().isReady()) {
            return builder.buildFuture();
        }
        refreshLive(ctx.getSource());
        try {
            // getArgument throws when the player argument is absent; the catch below turns that
            // into empty suggestions.
            String player = ctx.getArgument("player", String.class);
            List<SableObjectEntry> objects = filterLiveObjects(
                DatabaseManager.getInstance().repository().getSableObjectsByOwner(player), ctx.getSource());
            String remaining = builder.getRemaining();
            for (SableObjectEntry entry : objects) {
                String index = String.valueOf(entry.playerIndex());
                // Plain prefix match on the decimal text: typed "1" matches indices 1, 10 and 12,
                // and empty input matches every index.
                if (index.startsWith(remaining)) {
                    builder.suggest(index, Component.literal(entry.displayName()).withStyle(ChatFormatting.GOLD));
                }
            }
        } catch (Exception ignored) {
        }
        return builder.buildFuture();
    }

    /**
     * A null ownerFilter loads up to QUERY_LIMIT objects from all owners; otherwise only that
     * owner's objects load. An empty result after filtering sends a grey notice and still returns
     * 1. The menu receives a teleport callback and sendCoordsLine as its second callback, and it
     * decides when each one runs.
     */
    public static int openCoordsPicker(CommandSourceStack source, String ownerFilter) {
        ServerPlayer player = requirePlayer(source);
        if (player == null || !requireSable(source)) {
            return 0;
        }
        refreshLive(source);
        try {
            List<SableObjectEntry> objects = ownerFilter == null
                ? DatabaseManager.getInstance().repository().getSableObjects(QUERY_LIMIT)
                : DatabaseManager.getInstance().repository().getSableObjectsByOwner(ownerFilter);
            objects = filterLiveObjects(objects, source);

            // This empty check runs after the liveness filter, so stored rows whose sub-levels no
            // longer exist count as empty.
            if (objects.isEmpty()) {
                source.sendSuccess(() -> ModLang.msg("message.coreprotectneo.sable.empty")
                    .withStyle(ChatFormatting.GRAY), false);
                return 1;
            }

            Component title = ownerFilter == null
                ? ModLang.msg("message.coreprotectneo.sable.coords_menu_title")
                : ModLang.msg("message.coreprotectneo.sable.coords_menu_title_player", ownerFilter);

            SableCoordsPickerMenu.open(player, objects, title,
                (target, entry) -> {
                    if (teleportObjectEntry(target, entry)) {
                        target.sendSystemMessage(ModLang.msg("message.coreprotectneo.sable.object_teleported",
                            entry.primaryOwner(),
                            entry.playerIndex(),
                            entry.displayName()));
                    } else {
                        target.sendSystemMessage(
                            ModLang.msg("message.coreprotectneo.sable.object_teleport_failed")
                                .withStyle(ChatFormatting.RED));
                    }
                },
                SableCommandService::sendCoordsLine);
            return 1;
        } catch (Exception ex) {
            source.sendFailure(ModLang.msg("message.coreprotectneo.sable.error"));
            return 0;
        }
    }

    /**
     * Formats each live object as one line and hands the lines with a header to
     * LookupSessionService, which owns the paging from there.
     */
    public static int listObjects(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null || !requireSable(source)) {
            return 0;
        }
        refreshLive(source);
        try {
            List<SableObjectEntry> objects = filterLiveObjects(
                DatabaseManager.getInstance().repository().getSableObjects(QUERY_LIMIT),
                source
            );
            if (objects.isEmpty()) {
                source.sendSuccess(() -> ModLang.msg("message.coreprotectneo.sable.empty")
                    .withStyle(ChatFormatting.GRAY), false);
                return 1;
            }
            List<Component> lines = new ArrayList<>();
            for (SableObjectEntry entry : objects) {
                lines.add(formatObjectLine(entry));
            }
            Component header = ModLang.msg("message.coreprotectneo.sable.header")
                .withStyle(style -> style.withColor(GOLD));
            LookupSessionService.open(player, lines, header);
            return 1;
        } catch (Exception ex) {
            source.sendFailure(ModLang.msg("message.coreprotectneo.sable.error"));
            return 0;
        }
    }

    /**
     * Unlike the object paths, this skips refreshLive and the liveness filter, so history rows
     * remain even for objects that no longer exist.
     */
    public static int listControls(CommandSourceStack source) {
        ServerPlayer player = requirePlayer(source);
        if (player == null || !requireSable(source)) {
            return 0;
        }
        try {
            List<SableControlLogEntry> rows = DatabaseManager.getInstance().repository().getSableControlHistory(QUERY_LIMIT);
            if (rows.isEmpty()) {
                source.sendSuccess(() -> ModLang.msg("message.coreprotectneo.sable.control_empty")
                    .withStyle(ChatFormatting.GRAY), false);
                return 1;
            }
            List<Component> lines = new ArrayList<>();
            for (SableControlLogEntry entry : rows) {
                lines.add(formatControlLine(entry));
            }
            Component header = ModLang.msg("message.coreprotectneo.sable.control_header")
                .withStyle(style -> style.withColor(GOLD));
            LookupSessionService.open(player, lines, header);
            return 1;
        } catch (Exception ex) {
            source.sendFailure(ModLang.msg("message.coreprotectneo.sable.error"));
            return 0;
        }
    }

    /**
     * Works from the console or a command block: no player is required, and non-player sources get
     * the line as command feedback. The index check repeats the Brigadier bound so that direct
     * Java callers are covered too.
     */
    public static int showCoords(CommandSourceStack source, String playerName, int index) {
        if (!requireSable(source)) {
            return 0;
        }
        if (index < 1) {
            source.sendFailure(ModLang.msg("message.coreprotectneo.sable.index_invalid"));
            return 0;
        }
        refreshLive(source);
        try {
            SableObjectEntry entry = resolveLiveEntry(source, playerName, index);
            // A null lookup triggers a second query only to pick the message: no live objects
            // gives player_no_objects, and otherwise index_out_of_range reports the live count.
            // Example: three live objects and index 4 give index_out_of_range with 3.
            if (entry == null) {
                List<SableObjectEntry> objects = filterLiveObjects(
                    DatabaseManager.getInstance().repository().getSableObjectsByOwner(playerName),
                    source
                );
                if (objects.isEmpty()) {
                    source.sendFailure(ModLang.msg("message.coreprotectneo.sable.player_no_objects", playerName));
                } else {
                    source.sendFailure(ModLang.msg("message.coreprotectneo.sable.index_out_of_range", objects.size()));
                }
                return 0;
            }
            // Players receive a system message; other sources get sendSuccess with broadcast to
            // ops disabled.
            if (source.getEntity() instanceof ServerPlayer player) {
                sendCoordsLine(player, entry);
            } else {
                source.sendSuccess(() -> coordsLine(entry), false);
            }
            return 1;
        } catch (Exception ex) {
            source.sendFailure(ModLang.msg("message.coreprotectneo.sable.error"));
            return 0;
        }
    }

    /**
     * The executor must be a player because the destination is derived from their position and
     * look direction. The success message echoes the typed name and index rather than the entry's
     * stored owner.
     */
    public static int teleportObjectToPlayer(CommandSourceStack source, String playerName, int index) {
        ServerPlayer executor = requirePlayer(source);
        if (executor == null || !requireSable(source)) {
            return 0;
        }
        if (index < 1) {
            source.sendFailure(ModLang.msg("message.coreprotectneo.sable.index_invalid"));
            return 0;
        }
        refreshLive(source);
        try {
            SableObjectEntry entry = resolveLiveEntry(source, playerName, index);
            if (entry == null) {
                List<SableObjectEntry> objects = filterLiveObjects(
                    DatabaseManager.getInstance().repository().getSableObjectsByOwner(playerName),
                    source
                );
                if (objects.isEmpty()) {
                    source.sendFailure(ModLang.msg("message.coreprotectneo.sable.player_no_objects", playerName));
                } else {
                    source.sendFailure(ModLang.msg("message.coreprotectneo.sable.index_out_of_range", objects.size()));
                }
                return 0;
            }
            if (teleportObjectEntry(executor, entry)) {
                executor.sendSystemMessage(ModLang.msg("message.coreprotectneo.sable.object_teleported",
                    playerName,
                    index,
                    entry.displayName()));
                return 1;
            }
            source.sendFailure(ModLang.msg("message.coreprotectneo.sable.object_teleport_failed"));
            return 0;
        } catch (Exception ex) {
            source.sendFailure(ModLang.msg("message.coreprotectneo.sable.error"));
            return 0;
        }
    }

    /**
     * Uses the level named in the entry and does not check which level the executor is in. It
     * returns false when that level cannot be resolved or when the bridge refuses the move. On
     * success it refreshes the tracker for that level so later lookups see the new position.
     */
    private static boolean teleportObjectEntry(ServerPlayer executor, SableObjectEntry entry) {
        ServerLevel level = resolveLevel(executor.getServer(), entry.levelName());
        if (level == null) {
            return false;
        }
        // Destination is 4 blocks along the look vector from the executor's position. Example:
        // standing at (10, 64, 10) and facing +X gives (14, 64, 10).
        Vec3 target = executor.position().add(executor.getLookAngle().normalize().scale(4.0D));
        if (!SableBridge.teleportSubLevelTo(level, entry.uuid(), target)) {
            return false;
        }
        SableObjectTracker.refreshLevelNow(level);
        return true;
    }

    private static void sendCoordsLine(ServerPlayer player, SableObjectEntry entry) {
        player.sendSystemMessage(coordsLine(entry));
    }

    /**
     * The message arguments pass the owner twice because the translation template uses it in two
     * positions. Coordinates are rounded to one decimal for display, and the two click links are
     * appended after the text.
     */
    private static MutableComponent coordsLine(SableObjectEntry entry) {
        MutableComponent line = ModLang.msg("message.coreprotectneo.sable.coords_line",
            entry.primaryOwner(),
            entry.playerIndex(),
            entry.displayName(),
            entry.primaryOwner(),
            formatCoord(entry.centerX()),
            formatCoord(entry.centerY()),
            formatCoord(entry.centerZ()));
        // An explicit WHITE stops the separator from inheriting the style of the message it is
        // appended to.
        line.append(Component.literal(" ").withStyle(ChatFormatting.WHITE));
        line.append(teleportLink(entry));
        line.append(Component.literal(" ").withStyle(ChatFormatting.WHITE));
        line.append(tpObjectLink(entry));
        return line;
    }

    /**
     * Resolves the owner's live object with this stored playerIndex, the number that the lists,
     * the picker, the links and the suggestions show. Returns null when no live object has it,
     * for example index 4 with three live objects. Callers reject values below 1 before calling.
     */
    private static SableObjectEntry resolveLiveEntry(CommandSourceStack source, String playerName, int index)
        throws Exception {
        List<SableObjectEntry> objects = filterLiveObjects(
            DatabaseManager.getInstance().repository().getSableObjectsByOwner(playerName),
            source
        );
        for (SableObjectEntry entry : objects) {
            if (entry.playerIndex() == index) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Returns an empty list when the bridge is unavailable or the source has no server, so callers
     * report "no objects" rather than stale rows. Each entry resolves its level separately and is
     * kept only if the bridge calls its uuid live in that level.
     */
    private static List<SableObjectEntry> filterLiveObjects(List<SableObjectEntry> entries, CommandSourceStack source) {
        if (!SableBridge.isAvailable() || source.getServer() == null) {
            return List.of();
        }
        List<SableObjectEntry> live = new ArrayList<>();
        for (SableObjectEntry entry : entries) {
            ServerLevel level = resolveLevel(source.getServer(), entry.levelName());
            if (level != null && SableBridge.isLiveSubLevel(level, entry.uuid())) {
                live.add(entry);
            }
        }
        return live;
    }

    /**
     * Tries an exact match on the dimension id string first, for example "minecraft:the_nether".
     * It then falls back to parsing the name, so "overworld" with no namespace resolves as
     * minecraft:overworld. A malformed id makes parse throw, and the exception propagates to the
     * caller.
     */
    private static ServerLevel resolveLevel(MinecraftServer server, String levelName) {
        for (ServerLevel level : server.getAllLevels()) {
            if (level.dimension().location().toString().equals(levelName)) {
                return level;
            }
        }
        ResourceKey<Level> key = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.parse(levelName)
        );
        return server.getLevel(key);
    }

    /**
     * Sends players_only and returns null for any non-player source, such as the console or a
     * command block; callers treat null as failure.
     */
    private static ServerPlayer requirePlayer(CommandSourceStack source) {
        if (source.getEntity() instanceof ServerPlayer player) {
            return player;
        }
        source.sendFailure(ModLang.msg("message.coreprotectneo.command.players_only"));
        return null;
    }

    /**
     * First tries to initialize the bridge with the source's level, and retries with the overworld
     * only when that fails and the overworld is a different level. On failure, a loaded mod means
     * api_incompatible and an absent mod means unavailable. Database readiness is checked last, so
     * a missing bridge is reported ahead of a database problem.
     */
    private static boolean requireSable(CommandSourceStack source) {
        ServerLevel probe = source.getLevel();
        boolean ok = SableBridge.ensureInitialized(probe);
        if (!ok && source.getServer() != null) {
            ServerLevel overworld = source.getServer().overworld();
            if (overworld != null && overworld != probe) {
                ok = SableBridge.ensureInitialized(overworld);
            }
        }
        if (!ok) {
            if (SableBridge.isModLoaded()) {
                source.sendFailure(ModLang.msg("message.coreprotectneo.sable.api_incompatible"));
            } else {
                source.sendFailure(ModLang.msg("message.coreprotectneo.sable.unavailable"));
            }
            return false;
        }
        if (!DatabaseManager.getInstance().isReady()) {
            source.sendFailure(ModLang.msg("message.coreprotectneo.database_unavailable"));
            return false;
        }
        return true;
    }

    /**
     * Refreshes the source's level first, then every other level; the identity comparison keeps
     * the source level from being refreshed twice. Without a server, only the source level is
     * refreshed.
     */
    private static void refreshLive(CommandSourceStack source) {
        SableObjectTracker.refreshLevelNow(source.getLevel());
        if (source.getServer() != null) {
            for (ServerLevel level : source.getServer().getAllLevels()) {
                if (level != source.getLevel()) {
                    SableObjectTracker.refreshLevelNow(level);
                }
            }
        }
    }

    /**
     * Produces "#index owner — name (blocks text) @ x, y, z". The blocks text is the blocks_count
     * translation of owner and total block counts, and the coordinates are clickable through
     * formatCoordComponent.
     */
    private static Component formatObjectLine(SableObjectEntry entry) {
        MutableComponent line = Component.literal("#" + entry.playerIndex() + " ").withStyle(ChatFormatting.GRAY);
        line.append(Component.literal(entry.primaryOwner()).withStyle(ChatFormatting.AQUA));
        line.append(Component.literal(" — ").withStyle(ChatFormatting.DARK_GRAY));
        line.append(Component.literal(entry.displayName()).withStyle(style -> style.withColor(GOLD)));
        line.append(Component.literal(" (").withStyle(ChatFormatting.GRAY));
        line.append(ModLang.msg("message.coreprotectneo.sable.blocks_count", entry.ownerBlocks(), entry.totalBlocks())
            .withStyle(ChatFormatting.WHITE));
        line.append(Component.literal(") @ ").withStyle(ChatFormatting.GRAY));
        line.append(formatCoordComponent(entry.centerX(), entry.centerY(), entry.centerZ(), entry.levelName()));
        return line;
    }

    /**
     * Builds the translation key by appending the stored action string to
     * "message.coreprotectneo.sable.action.", so each action value written to history needs a
     * matching language entry.
     */
    private static Component formatControlLine(SableControlLogEntry entry) {
        MutableComponent line = Component.literal(TimeUtil.formatTimeAgo(entry.time()) + " ")
            .withStyle(ChatFormatting.GRAY);
        line.append(Component.literal(entry.playerName()).withStyle(ChatFormatting.AQUA));
        line.append(Component.literal(" → ").withStyle(ChatFormatting.DARK_GRAY));
        line.append(ModLang.msg("message.coreprotectneo.sable.action." + entry.action()));
        line.append(Component.literal(" #").withStyle(ChatFormatting.GRAY));
        line.append(Component.literal(String.valueOf(entry.objectIndex())).withStyle(ChatFormatting.WHITE));
        line.append(Component.literal(" ").withStyle(ChatFormatting.GRAY));
        line.append(Component.literal(entry.objectOwner()).withStyle(ChatFormatting.AQUA));
        line.append(Component.literal(" / ").withStyle(ChatFormatting.DARK_GRAY));
        line.append(Component.literal(entry.objectName()).withStyle(style -> style.withColor(GOLD)));
        return line;
    }

    /**
     * Uses vanilla /execute with the stored dimension to move the clicking player to the recorded
     * center, not the live position. Locale.ROOT keeps the decimal point a dot so the command
     * parses on any server locale.
     */
    private static MutableComponent teleportLink(SableObjectEntry entry) {
        String cmd = String.format(Locale.ROOT,
            "/execute in %s run tp @s %.2f %.2f %.2f",
            entry.levelName(),
            entry.centerX(),
            entry.centerY(),
            entry.centerZ());
        return ModLang.msg("message.coreprotectneo.sable.teleport")
            .withStyle(style -> style.withColor(ChatFormatting.GREEN)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    ModLang.msg("message.coreprotectneo.sable.teleport_hint"))));
    }

    /**
     * Clicking re-enters this tree, registered under /co, as "/co sable coords <owner> <index> tp".
     * The owner must be a single word to satisfy StringArgumentType.word(), and the index is the
     * stored playerIndex.
     */
    private static MutableComponent tpObjectLink(SableObjectEntry entry) {
        String cmd = String.format(Locale.ROOT,
            "/co sable coords %s %d tp",
            entry.primaryOwner(),
            entry.playerIndex());
        return ModLang.msg("message.coreprotectneo.sable.teleport_object")
            .withStyle(style -> style.withColor(ChatFormatting.YELLOW)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, cmd))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    ModLang.msg("message.coreprotectneo.sable.teleport_object_hint"))));
    }

    /**
     * Shows one decimal but puts two decimals in the click command, so the teleport is finer than
     * the label. Example: x=12.345 shows "12.3" and runs with 12.35.
     */
    private static MutableComponent formatCoordComponent(double x, double y, double z, String dimension) {
        return Component.literal(formatCoord(x) + ", " + formatCoord(y) + ", " + formatCoord(z))
            .withStyle(style -> style.withColor(GOLD)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                    String.format(Locale.ROOT, "/execute in %s run tp @s %.2f %.2f %.2f", dimension, x, y, z)))
                .withHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                    ModLang.msg("message.coreprotectneo.sable.teleport_hint"))));
    }

    /**
     * One decimal with Locale.ROOT so the separator is always a dot; for example 12.345 gives
     * "12.3".
     */
    private static String formatCoord(double value) {
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
