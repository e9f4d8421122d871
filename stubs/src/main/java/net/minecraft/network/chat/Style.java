// Stand-in for Minecraft's Style (the real game is not available here).
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import org.jetbrains.annotations.Nullable;

/** Colour (RGB) and click/hover events of a component; null means unset. */
public record Style(@Nullable Integer color, @Nullable ClickEvent clickEvent, @Nullable HoverEvent hoverEvent) {
    public static final Style EMPTY = new Style(null, null, null);

    public @Nullable Integer getColor() {
        return color;
    }

    public @Nullable ClickEvent getClickEvent() {
        return clickEvent;
    }

    public @Nullable HoverEvent getHoverEvent() {
        return hoverEvent;
    }

    public Style withColor(int rgb) {
        return new Style(rgb, clickEvent, hoverEvent);
    }

    public Style withColor(ChatFormatting format) {
        return withColor(format.getColor().intValue());
    }

    public Style withClickEvent(@Nullable ClickEvent event) {
        return new Style(color, event, hoverEvent);
    }

    public Style withHoverEvent(@Nullable HoverEvent event) {
        return new Style(color, clickEvent, event);
    }

    /** This style with unset parts taken from the parent. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }
}
