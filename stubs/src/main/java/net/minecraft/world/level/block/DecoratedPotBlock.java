// Stand-in for Minecraft's DecoratedPotBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class DecoratedPotBlock extends Block {
}
