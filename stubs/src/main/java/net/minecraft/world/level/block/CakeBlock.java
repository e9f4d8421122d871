// Stand-in for Minecraft's CakeBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class CakeBlock extends Block {
}
