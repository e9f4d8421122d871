// Stand-in for Minecraft's SoundEvents (the real game is not available here).
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final Holder<SoundEvent> UI_BUTTON_CLICK = create("ui.button.click");
    public static final Holder<SoundEvent> NOTE_BLOCK_PLING = create("block.note_block.pling");

    private SoundEvents() {
    }

    private static Holder<SoundEvent> create(String name) {
        return Holder.direct(new SoundEvent(ResourceLocation.withDefaultNamespace(name)));
    }
}
