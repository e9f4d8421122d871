// Stand-in for Minecraft's FlowerPotBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class FlowerPotBlock extends Block {
}
