/*
 * Gives optional access to the Traveler's Backpack mod through reflection, so the code builds and
 * runs whether or not that mod is present. The first call to isAvailable checks that the mod is
 * loaded and resolves three static methods from one of two class layouts, then caches the result
 * and the Method handles in static fields. The other methods use those handles to find a player's
 * backpack, read its storage into a slot-to-SimpleItemStack map, mirror that map into a
 * SimpleContainer for viewing, and write a map back into the backpack for rollback. When the mod
 * or its methods cannot be used, callers get an inventory scan, empty maps, a default of 27 slots
 * or false instead of an exception.
 */
package MelnoVik.coreprotectneo.integration;

import MelnoVik.coreprotectneo.model.SimpleItemStack;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

public final class TravelersBackpackBridge {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD_ID = "travelersbackpack";

    /**
     * Null means detection has not run yet; the result is cached after the first call, including
     * false, so a failed lookup is never retried.
     */
    private static Boolean available;
    private static Method getBackpackFromPlayer;
    private static Method getStorageFromStack;
    private static Method getStorageSize;

    private TravelersBackpackBridge() {}

    public static boolean isAvailable() {
        if (available == null) {
            // Short-circuit evaluation means reflection is attempted only when the mod is loaded.
            available = ModList.get().isLoaded(MOD_ID) && initReflection();
        }
        return available;
    }

    private static boolean initReflection() {
        // Tries the first class layout; if any class or method lookup throws, the catch block
        // tries the second layout before giving up.
        try {
            Class<?> api = Class.forName("com.tiviacz.travelersbackpack.TravelersBackpackAPI");
            getBackpackFromPlayer = api.getMethod("getWornBackpack", ServerPlayer.class);

            Class<?> dataClass = Class.forName("com.tiviacz.travelersbackpack.component.BackpackData");
            getStorageFromStack = dataClass.getMethod("getStorage", ItemStack.class);
            getStorageSize = dataClass.getMethod("getStorageSize", ItemStack.class);
            return true;
        } catch (Exception ignored) {
            try {
                Class<?> utils = Class.forName("com.tiviacz.travelersbackpack.component.ComponentUtils");
                getStorageFromStack = utils.getMethod("getBackpackStorage", ItemStack.class);
                getStorageSize = utils.getMethod("getBackpackStorageSize", ItemStack.class);

                Class<?> capability = Class.forName("com.tiviacz.travelersbackpack.capability.TravelersBackpackCapability");
                getBackpackFromPlayer = capability.getMethod("getWornBackpack", ServerPlayer.class);
                return true;
            } catch (Exception e) {
                LOGGER.debug("Traveler's Backpack API not found, backpack features disabled");
                return false;
            }
        }
    }

    /**
     * Uses the API result only when it is a non-empty ItemStack; an unavailable mod, a missing
     * handle, a throwing call or an empty result all fall through to the inventory scan.
     */
    public static Optional<ItemStack> findWornBackpack(ServerPlayer player) {
        if (!isAvailable()) {
            return findBackpackInInventory(player);
        }
        try {
            if (getBackpackFromPlayer != null) {
                Object result = getBackpackFromPlayer.invoke(null, player);
                if (result instanceof ItemStack stack && !stack.isEmpty()) {
                    return Optional.of(stack);
                }
            }
        } catch (Exception ignored) {
        }
        return findBackpackInInventory(player);
    }

    private static Optional<ItemStack> findBackpackInInventory(ServerPlayer player) {
        // Walks the inventory slots in index order and returns the first match, so with two
        // matching items the one in the lower slot wins.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (isTravelersBackpack(stack)) {
                return Optional.of(stack);
            }
        }
        return Optional.empty();
    }

    public static boolean isTravelersBackpack(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // The match is by registry namespace alone, so any item registered under the mod id
        // counts, not a specific item.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id != null && MOD_ID.equals(id.getNamespace());
    }

    /**
     * Returns 0 when the mod is unavailable or the stack is empty; otherwise it returns 27
     * whenever the size method is missing, throws, or returns something other than a positive
     * Integer.
     */
    public static int getStorageSlotCount(ItemStack backpack) {
        if (!isAvailable() || backpack.isEmpty()) return 0;
        try {
            if (getStorageSize == null) return 27;
            Object size = getStorageSize.invoke(null, backpack);
            if (size instanceof Integer count && count > 0) return count;
        } catch (Exception ignored) {
        }
        return 27;
    }

    /**
     * Only non-empty slots go into the map, keyed by container index; a storage holding items in
     * slots 0 and 5 gives a two-entry map. An empty backpack, an unavailable mod, a non-Container
     * result or a failed read all give an empty map.
     */
    public static Map<Integer, SimpleItemStack> snapshotStorage(ItemStack backpack) {
        Map<Integer, SimpleItemStack> slots = new HashMap<>();
        if (backpack.isEmpty()) return slots;

        if (isAvailable()) {
            try {
                if (getStorageFromStack != null) {
                    Object storage = getStorageFromStack.invoke(null, backpack);
                    if (storage instanceof Container container) {
                        for (int i = 0; i < container.getContainerSize(); i++) {
                            ItemStack stack = container.getItem(i);
                            if (!stack.isEmpty()) {
                                slots.put(i, new SimpleItemStack(stack));
                            }
                        }
                        return slots;
                    }
                }
            } catch (Exception e) {
                LOGGER.debug("Failed to read Traveler's Backpack storage via API", e);
            }
        }

        return slots;
    }

    public static Container createViewContainer(ItemStack backpack) {
        // The view always has at least 27 slots: a reported count of 18, or 0 when the mod is
        // unavailable, gives 27, while 45 gives 45.
        int size = Math.max(getStorageSlotCount(backpack), 27);
        SimpleContainer view = new SimpleContainer(size);
        fillViewContainer(backpack, view);
        return view;
    }

    public static void fillViewContainer(ItemStack backpack, SimpleContainer view) {
        int size = view.getContainerSize();
        Map<Integer, SimpleItemStack> slots = snapshotStorage(backpack);
        // Clears every slot first so that a refresh does not leave stale stacks in slots that are
        // empty in the new snapshot; map entries outside the view's size are dropped.
        for (int i = 0; i < size; i++) {
            view.setItem(i, ItemStack.EMPTY);
        }
        for (Map.Entry<Integer, SimpleItemStack> entry : slots.entrySet()) {
            int slot = entry.getKey();
            if (slot >= 0 && slot < size) {
                SimpleItemStack simple = entry.getValue();
                // Rebuilds a fresh stack from item, count and data components instead of reusing
                // stacks from the backpack.
                ItemStack stack = new ItemStack(simple.getItem(), simple.getCount());
                if (!simple.getComponents().isEmpty()) {
                    stack.applyComponents(simple.getComponents());
                }
                view.setItem(slot, stack);
            }
        }
    }

    /**
     * Replaces the whole storage: every slot is cleared first, so any slot missing from the map
     * ends up empty. It returns false when the mod, handle or Container is unavailable, and true
     * only after the writes finish without an exception.
     */
    public static boolean applyStorage(ItemStack backpack, Map<Integer, SimpleItemStack> slots) {
        if (!isAvailable() || backpack.isEmpty()) return false;
        try {
            if (getStorageFromStack == null) return false;
            Object storage = getStorageFromStack.invoke(null, backpack);
            if (!(storage instanceof Container container)) return false;

            for (int i = 0; i < container.getContainerSize(); i++) {
                container.setItem(i, ItemStack.EMPTY);
            }
            for (Map.Entry<Integer, SimpleItemStack> entry : slots.entrySet()) {
                int slot = entry.getKey();
                if (slot >= 0 && slot < container.getContainerSize()) {
                    SimpleItemStack simple = entry.getValue();
                    ItemStack stack = new ItemStack(simple.getItem(), simple.getCount());
                    if (!simple.getComponents().isEmpty()) {
                        stack.applyComponents(simple.getComponents());
                    }
                    container.setItem(slot, stack);
                }
            }
            return true;
        } catch (Exception e) {
            LOGGER.warn("Failed to apply Traveler's Backpack storage rollback", e);
            return false;
        }
    }
}
