// Stand-in for Minecraft's DispenserBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class DispenserBlock extends Block {
}
