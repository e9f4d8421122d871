// Stand-in for Minecraft's AirBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class AirBlock extends Block {
}
