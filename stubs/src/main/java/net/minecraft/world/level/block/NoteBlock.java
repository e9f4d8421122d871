// Stand-in for Minecraft's NoteBlock (the real game is not available here).
package net.minecraft.world.level.block;

public class NoteBlock extends Block {
}
