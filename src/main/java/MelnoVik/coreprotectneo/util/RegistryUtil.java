package MelnoVik.coreprotectneo.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Registry ids as stored in the database: "namespace:path".
 */
public final class RegistryUtil {
    private RegistryUtil() {
    }

    public static String itemId(Item item) {
        return BuiltInRegistries.ITEM.getKey(item).toString();
    }

    public static String blockId(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }

    /**
     * Null for a malformed id or one that no longer names an item.
     */
    @Nullable
    public static Item itemFromId(String id) {
        ResourceLocation location = ResourceLocation.tryParse(id);
        return location == null || !BuiltInRegistries.ITEM.containsKey(location)
                ? null
                : BuiltInRegistries.ITEM.get(location);
    }
}
