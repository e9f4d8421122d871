// Stand-in for Minecraft's DropperBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class DropperBlock extends DispenserBlock {
}
