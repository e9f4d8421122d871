// Stand-in for Minecraft's Items (the real game is not available here).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers only seventeen items when the class loads, unlike Minecraft's full item list; each
 * block item is registered under its block's registry key.
 */
public final class Items {
    /**
     * Air is a BlockItem here, whereas Minecraft's air item is not a block item.
     */
    public static final Item AIR = block(Blocks.AIR, 64);
    public static final Item STONE = block(Blocks.STONE, 64);
    public static final Item DIRT = block(Blocks.DIRT, 64);
    public static final Item OAK_PLANKS = block(Blocks.OAK_PLANKS, 64);
    public static final Item CHEST = block(Blocks.CHEST, 64);
    public static final Item BARREL = block(Blocks.BARREL, 64);
    public static final Item OAK_DOOR = block(Blocks.OAK_DOOR, 64);
    public static final Item OAK_TRAPDOOR = block(Blocks.OAK_TRAPDOOR, 64);
    public static final Item OAK_FENCE_GATE = block(Blocks.OAK_FENCE_GATE, 64);
    public static final Item LEVER = block(Blocks.LEVER, 64);
    public static final Item RED_BED = block(Blocks.RED_BED, 1);
    public static final Item COMPASS = register("compass", new Item());
    public static final Item BOOK = register("book", new Item());
    public static final Item PAPER = register("paper", new Item());
    public static final Item RED_STAINED_GLASS_PANE = register("red_stained_glass_pane", new Item());
    public static final Item DIAMOND = register("diamond", new Item());
    public static final Item IRON_SWORD = register("iron_sword", new Item(1));

    private Items() {
    }

    /** Host: loads this class, which registers the items. */
    public static void bootstrap() {
    }

    private static Item block(Block block, int maxStackSize) {
        return BuiltInRegistries.ITEM.register(BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, maxStackSize));
    }

    private static Item register(String name, Item item) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(name), item);
    }
}
