// Stand-in for Minecraft's SoundEvent (the real game is not available here).
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {

    public ResourceLocation getLocation() {
        return location;
    }
}
