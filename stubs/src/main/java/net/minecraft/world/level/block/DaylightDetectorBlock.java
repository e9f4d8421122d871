// Stand-in for Minecraft's DaylightDetectorBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class DaylightDetectorBlock extends Block {
}
