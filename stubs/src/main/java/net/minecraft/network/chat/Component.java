// Stand-in for Minecraft's chat Component (the real game is not available here).
package net.minecraft.network.chat;

import com.mojang.brigadier.Message;
import java.util.List;

/** Chat text: its own text, a style and sibling components; getString() is the plain text. */
public interface Component extends Message {

    Style getStyle();

    List<Component> getSiblings();

    MutableComponent copy();

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
