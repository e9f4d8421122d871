// Stand-in for Minecraft's ShulkerBoxBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {
}
