package MelnoVik.coreprotectneo.inventory;

import net.minecraft.world.SimpleContainer;

/**
 * Repopulates an existing view in place instead of replacing it.
 */
@FunctionalInterface
public interface LiveStorageFiller {
    /** Refreshes the view container's contents. */
    void refresh(SimpleContainer view);
}
