// Stand-in for Minecraft's BedPart (the real game is not available here).
package net.minecraft.world.level.block.state.properties;

public enum BedPart {
    HEAD, FOOT
}
