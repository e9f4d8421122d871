// Stand-in for Minecraft's JukeboxBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class JukeboxBlock extends Block {
}
