// Stand-in for Minecraft's DoorHingeSide (the real game is not available here).
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide {
    LEFT, RIGHT
}
