/*
 * Renders block, container and entity history entries as styled chat lines for inspection output.
 * Each line combines a time-ago prefix, the player name, a localized action label and an item or
 * material id with icon. Block and container entries go through mergeHistory, which aggregates
 * container entries first. It then sorts all lines newest first, and the result is truncated to a
 * caller limit for near lookups or to LogRepository.INSPECT_HISTORY_LIMIT for inspect lookups.
 * Inspect lines and entity lines get coordinates appended through appendPosition, while near block
 * and container lines do not.
 */
package MelnoVik.coreprotectneo.inspect;

import MelnoVik.coreprotectneo.database.DatabaseManager;
import MelnoVik.coreprotectneo.database.LogRepository;
import MelnoVik.coreprotectneo.lang.ModLang;
import MelnoVik.coreprotectneo.model.ContainerItemAction;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.model.history.BlockLogEntry;
import MelnoVik.coreprotectneo.model.history.ContainerLogEntry;
import MelnoVik.coreprotectneo.model.history.EntityLogEntry;
import MelnoVik.coreprotectneo.util.ItemCountFormat;
import MelnoVik.coreprotectneo.util.MaterialChatComponents;
import MelnoVik.coreprotectneo.util.TimeUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;

public final class InspectMessageFormatter {

    /**
     * RGB colour used for material ids and coordinate text.
     */
    private static final int GOLD = 0xFCBA03;

    private InspectMessageFormatter() {}

    public static List<Component> formatNearLines(
            List<BlockLogEntry> blocks, List<ContainerLogEntry> containers, int maxLines) {
        // Near lines are built without positions and cut to the caller's maxLines.
        return takeLines(mergeHistory(blocks, containers, false), maxLines);
    }

    public static List<Component> formatEntityNearLines(List<EntityLogEntry> entities, int maxLines) {
        List<Line> lines = new ArrayList<>();
        for (EntityLogEntry entry : entities) {
            lines.add(new Line(entry.time(), formatEntity(entry)));
        }
        // Sorting by descending time makes takeLines keep the newest entities.
        lines.sort(Comparator.comparingLong(Line::time).reversed());
        return takeLines(lines, maxLines);
    }

    public static List<Component> formatInspectLines(
            List<BlockLogEntry> blocks, List<ContainerLogEntry> containers) {
        List<Line> lines = mergeHistory(blocks, containers, true);
        // Inspect output is always capped at INSPECT_HISTORY_LIMIT lines, whatever the caller asks for.
        int limit = Math.min(lines.size(), LogRepository.INSPECT_HISTORY_LIMIT);
        List<Component> result = new ArrayList<>(limit);
        for (int i = 0; i < limit; i++) {
            result.add(lines.get(i).message());
        }
        return result;
    }

    /**
     * Pairs the sort key with the already rendered message, so sorting and truncation no longer
     * need the source entries.
     */
    private record Line(long time, Component message) {}

    private static List<Line> mergeHistory(
            List<BlockLogEntry> blocks,
            List<ContainerLogEntry> containers,
            boolean withPositions) {
        List<Line> lines = new ArrayList<>();
        for (BlockLogEntry entry : blocks) {
            Component message =
                    withPositions ? formatBlockWithPos(entry) : formatBlock(entry);
            lines.add(new Line(entry.time(), message));
        }
        // Aggregated container entries carry the time of the first entry in each merged group, and
        // that time decides where the line sorts.
        for (ContainerLogEntry entry : ContainerLogAggregator.aggregate(containers)) {
            Component message =
                    withPositions ? formatContainerWithPos(entry) : formatContainer(entry);
            lines.add(new Line(entry.time(), message));
        }
        // List.sort is stable, so when times are equal, block lines stay ahead of container lines
        // in the order they were added.
        lines.sort(Comparator.comparingLong(Line::time).reversed());
        return lines;
    }

    private static List<Component> takeLines(List<Line> lines, int maxLines) {
        List<Component> result = new ArrayList<>();
        // A maxLines of zero or below makes limit non-positive, so the loop never runs and the
        // result is empty.
        int limit = Math.min(lines.size(), maxLines);
        for (int i = 0; i < limit; i++) {
            result.add(lines.get(i).message());
        }
        return result;
    }

    private static Component formatBlockWithPos(BlockLogEntry entry) {
        return appendPosition(formatBlock(entry), entry.x(), entry.y(), entry.z());
    }

    private static Component formatContainerWithPos(ContainerLogEntry entry) {
        return appendPosition(formatContainer(entry), entry.x(), entry.y(), entry.z());
    }

    private static Component appendPosition(Component base, int x, int y, int z) {
        // copy() yields a MutableComponent to append to, because base is only typed as Component.
        MutableComponent line = base.copy();
        line.append(Component.literal(" @ ").withStyle(ChatFormatting.DARK_GRAY));
        line.append(
                Component.literal(x + ", " + y + ", " + z)
                        .withStyle(style -> style.withColor(GOLD)));
        return line;
    }

    private static Component formatBlock(BlockLogEntry entry) {
        MutableComponent line =
                Component.literal(TimeUtil.formatTimeAgo(entry.time()) + " ")
                        .withStyle(ChatFormatting.GRAY);
        line.append(
                Component.literal(entry.playerName()).withStyle(ChatFormatting.AQUA));
        line.append(Component.literal(" ").withStyle(ChatFormatting.WHITE));
        line.append(actionLabel(entry));
        line.append(Component.literal(" ").withStyle(ChatFormatting.WHITE));
        line.append(MaterialChatComponents.formatIdWithIcon(entry.materialId(), GOLD));
        return line;
    }

    private static MutableComponent actionLabel(BlockLogEntry entry) {
        // The null case maps a missing action to the "modified" label instead of throwing; with no
        // default branch, a new action constant will not compile until it gets a case here.
        return switch (entry.action()) {
            case null -> ModLang.msg("message.coreprotectneo.history.modified");
            case PLACE -> ModLang.msg("message.coreprotectneo.history.placed");
            case BREAK -> ModLang.msg("message.coreprotectneo.history.broke");
            case INTERACT -> ModLang.msg("message.coreprotectneo.history.interacted");
            case OPEN -> ModLang.msg("message.coreprotectneo.history.opened");
            case CLOSE -> ModLang.msg("message.coreprotectneo.history.closed");
        };
    }

    private static Component formatContainer(ContainerLogEntry entry) {
        MutableComponent line =
                Component.literal(TimeUtil.formatTimeAgo(entry.time()) + " ")
                        .withStyle(ChatFormatting.GRAY);
        line.append(
                Component.literal(entry.playerName()).withStyle(ChatFormatting.AQUA));
        line.append(Component.literal(" ").withStyle(ChatFormatting.WHITE));
        // Every action other than ADDED, null included, is shown with the "took" label.
        if (entry.action() == ContainerItemAction.ADDED) {
            line.append(ModLang.msg("message.coreprotectneo.history.put"));
        } else {
            line.append(ModLang.msg("message.coreprotectneo.history.took"));
        }
        line.append(Component.literal(" ").withStyle(ChatFormatting.WHITE));
        line.append(ItemCountFormat.formatAmount(entry.itemId(), entry.amount()));
        line.append(Component.literal(" ").withStyle(ChatFormatting.WHITE));
        line.append(
                MaterialChatComponents.formatIdWithIcon(
                        entry.itemId(), GOLD, containerDisplayStack(entry)));
        return line;
    }

    /**
     * Rebuilds an ItemStack from the entry for the icon, falling back to ItemStack.EMPTY when
     * there is no server or the stored item is empty.
     */
    private static ItemStack containerDisplayStack(ContainerLogEntry entry) {
        if (DatabaseManager.getInstance().getServer() == null) {
            return ItemStack.EMPTY;
        }
        SimpleItemStack simple = entry.toSimpleItemStack(DatabaseManager.getInstance().getServer());
        if (simple.isEmpty()) {
            return ItemStack.EMPTY;
        }
        // The count is clamped to 1..99, e.g. a stored count of 0 shows as 1 and 150 shows as 99.
        ItemStack stack =
                new ItemStack(
                        simple.getItem(),
                        Math.min(Math.max(simple.getCount(), 1), 99));
        // Stored components are applied only when there are any, so plain items keep their default
        // data.
        if (!simple.getComponents().isEmpty()) {
            stack.applyComponents(simple.getComponents());
        }
        return stack;
    }

    private static Component formatEntity(EntityLogEntry entry) {
        MutableComponent line =
                Component.literal(TimeUtil.formatTimeAgo(entry.time()) + " ")
                        .withStyle(ChatFormatting.GRAY);
        line.append(
                Component.literal(entry.playerName()).withStyle(ChatFormatting.AQUA));
        line.append(Component.literal(" ").withStyle(ChatFormatting.WHITE));
        // The key suffix is the action's string form, so each entity action needs a matching
        // translation key.
        line.append(
                ModLang.msg("message.coreprotectneo.history.entity_" + entry.action()));
        line.append(Component.literal(" ").withStyle(ChatFormatting.WHITE));
        line.append(MaterialChatComponents.formatIdWithIcon(entry.entityType(), GOLD));
        // Details are optional; null or blank details add no parenthesised part.
        if (entry.details() != null && !entry.details().isBlank()) {
            line.append(Component.literal(" (").withStyle(ChatFormatting.DARK_GRAY));
            line.append(MaterialChatComponents.formatIdWithIcon(entry.details(), GOLD));
            line.append(Component.literal(")").withStyle(ChatFormatting.DARK_GRAY));
        }
        // Entity lines always end with coordinates, unlike near block and container lines.
        return appendPosition(line, entry.x(), entry.y(), entry.z());
    }
}
