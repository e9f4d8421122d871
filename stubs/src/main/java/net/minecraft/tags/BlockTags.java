// Stand-in for Minecraft's BlockTags (the real game is not available here).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

/** Block tags; membership is set where Blocks registers its blocks. */
public final class BlockTags {
    public static final TagKey<Block> DOORS = create("doors");
    public static final TagKey<Block> TRAPDOORS = create("trapdoors");
    public static final TagKey<Block> BUTTONS = create("buttons");
    public static final TagKey<Block> FENCE_GATES = create("fence_gates");
    public static final TagKey<Block> ANVIL = create("anvil");
    public static final TagKey<Block> SHULKER_BOXES = create("shulker_boxes");
    public static final TagKey<Block> CAULDRONS = create("cauldrons");
    public static final TagKey<Block> CAMPFIRES = create("campfires");
    public static final TagKey<Block> BEDS = create("beds");
    public static final TagKey<Block> BEEHIVES = create("beehives");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return new TagKey<>(ResourceLocation.withDefaultNamespace(name));
    }
}
