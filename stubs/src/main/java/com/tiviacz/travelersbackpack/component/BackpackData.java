// Stand-in for Traveler's Backpack's BackpackData (the Traveler's Backpack mod is not available here).
package com.tiviacz.travelersbackpack.component;

import com.tiviacz.travelersbackpack.TravelersBackpackAPI;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** The storage of a backpack stack, kept with that stack (its own object, not copies). */
public final class BackpackData {
    private static final int STANDARD_SIZE = 27;
    private static final Map<ItemStack, Container> STORAGE = new WeakHashMap<>();

    private BackpackData() {
    }

    /** Null for a stack that is not a backpack. */
    public static synchronized @Nullable Container getStorage(ItemStack stack) {
        return getStorageSize(stack) == 0 ? null : STORAGE.computeIfAbsent(stack, s -> new SimpleContainer(STANDARD_SIZE));
    }

    public static int getStorageSize(ItemStack stack) {
        return stack.getItem() == TravelersBackpackAPI.STANDARD ? STANDARD_SIZE : 0;
    }
}
