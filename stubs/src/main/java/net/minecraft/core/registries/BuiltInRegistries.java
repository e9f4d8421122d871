// Stand-in for Minecraft's BuiltInRegistries (the real game is not available here).
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>(ResourceLocation.withDefaultNamespace("air"), Block::registerStates);
    public static final Registry<Item> ITEM = new Registry<>(ResourceLocation.withDefaultNamespace("air"), null);
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(null, null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new Registry<>(null, null);

    static {
        bootstrap(Blocks.AIR, EntityType.PLAYER, DataComponents.CUSTOM_NAME);
    }

    private BuiltInRegistries() {
    }

    /** Touching the holders fills the registries with the vanilla entries (Blocks loads Items). */
    private static void bootstrap(Object... entries) {
    }
}
