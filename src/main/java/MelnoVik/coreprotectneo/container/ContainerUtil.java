/*
 * Type checks for block entities that are vanilla base containers.
 */
package MelnoVik.coreprotectneo.container;

import java.util.Optional;

import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Vanilla {@link BaseContainerBlockEntity} helpers.
 */
public final class ContainerUtil {
    private ContainerUtil() {
    }

    public static boolean isContainer(BlockEntity blockEntity) {
        return blockEntity instanceof BaseContainerBlockEntity;
    }

    /**
     * Returns empty for any block entity that is not a base container.
     */
    public static Optional<BaseContainerBlockEntity> asContainer(BlockEntity blockEntity) {
        if (blockEntity instanceof BaseContainerBlockEntity container) {
            return Optional.of(container);
        }
        return Optional.empty();
    }
}
