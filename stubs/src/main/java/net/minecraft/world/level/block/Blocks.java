// Stand-in for Minecraft's Blocks (the real game is not available here).
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Items;

public final class Blocks {
    public static final Block AIR = register("air", new AirBlock());
    public static final Block STONE = register("stone", new Block());
    public static final Block DIRT = register("dirt", new Block());
    public static final Block OAK_PLANKS = register("oak_planks", new Block());
    public static final Block CHEST = register("chest", new ChestBlock());
    public static final Block BARREL = register("barrel", new BarrelBlock());
    public static final Block OAK_DOOR = register("oak_door", new DoorBlock(), BlockTags.DOORS);
    public static final Block OAK_TRAPDOOR = register("oak_trapdoor", new TrapDoorBlock(), BlockTags.TRAPDOORS);
    public static final Block OAK_FENCE_GATE = register("oak_fence_gate", new FenceGateBlock(), BlockTags.FENCE_GATES);
    public static final Block LEVER = register("lever", new LeverBlock());
    public static final Block RED_BED = register("red_bed", new BedBlock(), BlockTags.BEDS);

    static {
        // Block items need every block registered first; loading Items from here keeps that order
        // whichever of the two classes is used first.
        Items.bootstrap();
    }

    private Blocks() {
    }

    @SafeVarargs
    private static Block register(String name, Block block, TagKey<Block>... tags) {
        block.tags.addAll(List.of(tags));
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
