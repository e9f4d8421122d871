// Stand-in for Minecraft's LayeredCauldronBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class LayeredCauldronBlock extends AbstractCauldronBlock {
}
