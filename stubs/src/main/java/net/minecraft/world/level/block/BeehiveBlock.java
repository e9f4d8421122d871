// Stand-in for Minecraft's BeehiveBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class BeehiveBlock extends Block {
}
