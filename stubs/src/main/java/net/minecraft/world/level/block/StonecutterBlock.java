// Stand-in for Minecraft's StonecutterBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class StonecutterBlock extends Block {
}
