/*
 * Recognizes storage blocks from two other mods by their registry id. The namespace selects the
 * mod, then substring tests on the path decide. Every other namespace gives false.
 */
package MelnoVik.coreprotectneo.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Mod-specific containers (Create, Refined Storage, …).
 */
public final class ModContainerBlockUtil {

    private ModContainerBlockUtil() {
    }

    public static boolean isModStorageBlock(BlockState state) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        if (id == null) {
            return false;
        }
        String ns = id.getNamespace();
        String path = id.getPath();
        // contains is a substring test, so any path holding a listed word matches. For example,
        // every path containing "grid", including "crafting_grid", matches under refinedstorage.
        return switch (ns) {
            case "create" -> path.contains("item_vault")
                    || path.contains("stock_ticker")
                    || path.contains("packager")
                    || path.contains("repackager")
                    || path.contains("crate")
                    || path.contains("depot");
            case "refinedstorage" -> path.contains("grid")
                    || path.contains("crafting_grid")
                    || path.contains("disk_drive")
                    || path.contains("storage")
                    || path.contains("interface")
                    || path.contains("exporter")
                    || path.contains("importer");
            default -> false;
        };
    }
}
