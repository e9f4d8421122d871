// Stand-in for Minecraft's ItemLore (the real game is not available here).
package net.minecraft.world.item.component;

import java.util.List;
import net.minecraft.network.chat.Component;

public record ItemLore(List<Component> lines) {

    public ItemLore {
        lines = List.copyOf(lines);
    }
}
