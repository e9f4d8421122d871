// Stand-in for Minecraft's CampfireBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class CampfireBlock extends Block {
}
