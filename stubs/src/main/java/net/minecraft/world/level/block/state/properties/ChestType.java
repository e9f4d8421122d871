// Stand-in for Minecraft's ChestType (the real game is not available here).
package net.minecraft.world.level.block.state.properties;

public enum ChestType {
    SINGLE, LEFT, RIGHT
}
