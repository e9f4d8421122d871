// Stand-in for Minecraft's TagKey (the real game is not available here).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(ResourceLocation location) {
}
