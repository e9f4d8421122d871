// Stand-in for Minecraft's LoomBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class LoomBlock extends Block {
}
