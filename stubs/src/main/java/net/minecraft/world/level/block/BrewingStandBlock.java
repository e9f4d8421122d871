// Stand-in for Minecraft's BrewingStandBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class BrewingStandBlock extends Block {
}
