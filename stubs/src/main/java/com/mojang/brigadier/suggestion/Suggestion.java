// Stand-in for Brigadier's Suggestion (the real library is not available here).
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.Message;

/** One completion text with an optional tooltip. */
public record Suggestion(String text, Message tooltip) {

    public String getText() {
        return text;
    }

    public Message getTooltip() {
        return tooltip;
    }
}
