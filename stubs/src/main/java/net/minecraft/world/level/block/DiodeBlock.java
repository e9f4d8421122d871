// Stand-in for Minecraft's DiodeBlock (the real game is not available here).
package net.minecraft.world.level.block;

public abstract class DiodeBlock extends Block {
}
