/*
 * Holds one page of lookup output and renders it to a player as a header, its lines and, when
 * there is more than one page, a footer with clickable arrows. paginate splits a full result list
 * into fixed-size pages, all sharing the same header and total page count. nearHeader and
 * inspectHeader build the gold header lines that callers pass into paginate. Each arrow runs
 * PAGE_COMMAND with the neighbouring page number, so page navigation goes through the page command
 * rather than through this class.
 */
package MelnoVik.coreprotectneo.command.page;

import MelnoVik.coreprotectneo.lang.ModLang;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;

/**
 * One page of CoreProtect Neo lookup output (server-side formatted lines).
 */
public class LookupPage {
    /**
     * Prefix of the command the arrows run; the target page number is appended, giving for example
     * "/co page 3".
     */
    public static final String PAGE_COMMAND = "/co page ";
    /**
     * RGB colour applied to both header styles below.
     */
    private static final int GOLD = 0xFCBA03;
    /**
     * When built by paginate, this is a subList view of the caller's full list, not a separate
     * list.
     */
    private final List<Component> lines;
    private final int page;
    private final int maxPage;
    private final Component header;

    public LookupPage(List<Component> lines, int page, int maxPage, Component header) {
        this.lines = lines;
        this.page = page;
        this.maxPage = maxPage;
        this.header = header;
    }

    /**
     * The header is sent first and on every page, so each page reads on its own; a single-page
     * result gets no footer at all.
     */
    public void sendTo(ServerPlayer player) {
        player.sendSystemMessage(header);
        for (Component line : lines) {
            player.sendSystemMessage(line);
        }
        if (maxPage > 1) {
            player.sendSystemMessage(buildFooter());
        }
    }

    /**
     * Footer layout is left arrow, label, "page of maxPage" count, right arrow, separated by
     * single spaces.
     */
    private Component buildFooter() {
        return Component.empty()
                .append(arrowLeft())
                .append(Component.literal(" "))
                .append(ModLang.msg("message.coreprotectneo.page.label").withStyle(ChatFormatting.GOLD))
                .append(Component.literal(" "))
                .append(ModLang.msg("message.coreprotectneo.page.count", page, maxPage).withStyle(ChatFormatting.WHITE))
                .append(Component.literal(" "))
                .append(arrowRight());
    }

    private MutableComponent arrowLeft() {
        // Targets page - 1 and is clickable only when page > 1; on page 1 of 3 it is grey and does
        // nothing.
        return Component.literal("◀").withStyle(arrowStyle(page - 1, page > 1));
    }

    private MutableComponent arrowRight() {
        // Targets page + 1 and is clickable only while page < maxPage; on page 3 of 3 it is grey
        // and inert.
        return Component.literal("▶").withStyle(arrowStyle(page + 1, page < maxPage));
    }

    /**
     * A disabled arrow gets no click event, so an out-of-range page number is never placed in a
     * command.
     */
    private Style arrowStyle(int targetPage, boolean enabled) {
        if (!enabled) {
            return Style.EMPTY.withColor(ChatFormatting.DARK_GRAY);
        }
        return Style.EMPTY
                .withColor(ChatFormatting.WHITE)
                .withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, PAGE_COMMAND + targetPage));
    }

    public static List<LookupPage> paginate(List<Component> allLines, Component header, int pageSize) {
        List<LookupPage> pages = new ArrayList<>();
        // An empty result still yields one page, holding a grey "empty" message, numbered 1 of 1
        // so no footer is shown.
        if (allLines.isEmpty()) {
            pages.add(new LookupPage(
                    List.of(ModLang.msg("message.coreprotectneo.near.empty").withStyle(ChatFormatting.GRAY)),
                    1,
                    1,
                    header));
            return pages;
        }

        // Rounds up so a partial last page counts; 17 lines with pageSize 8 gives ceil(2.125) = 3
        // pages.
        int maxPage = Math.max(1, (int) Math.ceil((double) allLines.size() / pageSize));
        int pageNum = 1;
        for (int i = 0; i < allLines.size(); i += pageSize) {
            int end = Math.min(i + pageSize, allLines.size());
            // Slices are [0,8), [8,16), [16,17) in the 17-line example; the last page holds the
            // remainder.
            pages.add(new LookupPage(allLines.subList(i, end), pageNum, maxPage, header));
            pageNum++;
        }
        return pages;
    }

    /**
     * Header for an area lookup, filled with the radius.
     */
    public static Component nearHeader(int radius) {
        return ModLang.msg("message.coreprotectneo.header.near", radius)
                .withStyle(style -> style.withColor(GOLD));
    }

    /**
     * Header for a block inspection, filled with the anchor's x, y and z.
     */
    public static Component inspectHeader(BlockPos anchor) {
        return ModLang.msg("message.coreprotectneo.header.inspect",
                        anchor.getX(),
                        anchor.getY(),
                        anchor.getZ())
                .withStyle(style -> style.withColor(GOLD));
    }
}
