// Stand-in for Minecraft's CommandBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class CommandBlock extends Block {
}
