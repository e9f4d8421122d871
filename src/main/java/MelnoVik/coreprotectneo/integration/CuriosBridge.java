/*
 * Reads and writes a player's Curios equipment through reflection. A snapshot flattens every
 * non-empty slot into a map keyed by an integer from CuriosSlotCodec, apply clears all curio slots
 * and writes such a map back, and the view methods copy the equipped items into a chest-style
 * container labelled with slot type and number. All of these go through withHandler, which fetches
 * the player's curios handler; from it the type-to-stack-handler map is read, and getSlots,
 * getStackInSlot and setStackInSlot are called by name on each stack handler. Reflection failures
 * are logged at debug level and end in empty results, zero slots or false.
 */
package MelnoVik.coreprotectneo.integration;

import MelnoVik.coreprotectneo.model.SimpleItemStack;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Optional Curios support via reflection on top.theillusivec4.curios.api.
 */
public final class CuriosBridge {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String MOD_ID = "curios";
    /**
     * Null until the first isAvailable call, then cached; the three Method fields are set by
     * initReflection during that call.
     */
    private static Boolean available;
    private static Method getCuriosInventory;
    private static Method getCuriosMap;
    private static Method getStacksHandler;

    private CuriosBridge() {
    }

    public static boolean isAvailable() {
        if (available == null) {
            available = ModList.get().isLoaded(MOD_ID) && initReflection();
        }
        return available;
    }

    private static boolean initReflection() {
        try {
            Class<?> api = Class.forName("top.theillusivec4.curios.api.CuriosApi");
            getCuriosInventory = api.getMethod("getCuriosInventory", LivingEntity.class);
            Class<?> handlerClass = Class.forName("top.theillusivec4.curios.api.type.capability.ICuriosItemHandler");
            getCuriosMap = handlerClass.getMethod("getCurios");
            getStacksHandler = handlerClass.getMethod("getStacksHandler", String.class);
            return true;
        } catch (Exception exception) {
            LOGGER.debug("Curios API not found, curios features disabled", exception);
            return false;
        }
    }

    /**
     * Returns an empty map when Curios is unavailable, the player has no curios handler or the
     * read fails; entries whose key is not a String are skipped.
     */
    public static Map<Integer, SimpleItemStack> snapshot(ServerPlayer player) {
        Map<Integer, SimpleItemStack> slots = new HashMap<>();
        if (!isAvailable()) {
            return slots;
        }
        withHandler(player, handler -> {
            Map<?, ?> curios = invokeCuriosMap(handler);
            if (curios == null) {
                return;
            }
            for (Map.Entry<?, ?> entry : curios.entrySet()) {
                Object key = entry.getKey();
                if (!(key instanceof String slotType) || entry.getValue() == null) {
                    continue;
                }
                snapshotHandler(slotType, entry.getValue(), slots);
            }
        });
        return slots;
    }

    /**
     * Every curio slot is cleared before writing, so slots absent from the map end up empty even
     * when nothing is written; the result is true when at least one entry matched an existing
     * slot, and an empty map clears everything and returns false.
     */
    public static boolean apply(ServerPlayer player, Map<Integer, SimpleItemStack> slots) {
        if (!isAvailable()) {
            return false;
        }
        // A one-element array because the lambda may only capture effectively final locals.
        final boolean[] applied = {false};
        withHandler(player, handler -> {
            clearAll(handler);
            for (Map.Entry<Integer, SimpleItemStack> entry : slots.entrySet()) {
                if (applyEncodedSlot(handler, entry.getKey(), entry.getValue())) {
                    applied[0] = true;
                }
            }
        });
        return applied[0];
    }

    public static Container createViewContainer(ServerPlayer player) {
        List<ViewSlot> viewSlots = listViewSlots(player);
        // Rounds up to a multiple of 9 with at least one row; for example 10 items give (10 + 8) /
        // 9 = 2 rows, so 18 slots.
        int size = Math.max(9, ((viewSlots.size() + 8) / 9) * 9);
        SimpleContainer container = new SimpleContainer(size);
        for (int i = 0; i < viewSlots.size() && i < size; i++) {
            ViewSlot viewSlot = viewSlots.get(i);
            // The stack is copied so adding lore does not change the equipped item; the lore shows
            // the slot type and the 1-based slot number.
            ItemStack stack = viewSlot.stack().copy();
            List<Component> lore = new ArrayList<>();
            lore.add(Component.literal(viewSlot.slotType())
                .withStyle(ChatFormatting.GRAY));
            lore.add(Component.literal("#" + (viewSlot.index() + 1))
                .withStyle(ChatFormatting.DARK_GRAY));
            stack.set(DataComponents.LORE, new ItemLore(lore));
            container.setItem(i, stack);
        }
        return container;
    }

    /**
     * Refreshes an existing container in place: leftover slots are cleared, and items beyond the
     * container's size are not shown.
     */
    public static void fillViewContainer(ServerPlayer player, SimpleContainer container) {
        List<ViewSlot> viewSlots = listViewSlots(player);
        int size = container.getContainerSize();
        for (int i = 0; i < size; i++) {
            if (i < viewSlots.size()) {
                ViewSlot viewSlot = viewSlots.get(i);
                ItemStack stack = viewSlot.stack().copy();
                List<Component> lore = new ArrayList<>();
                lore.add(Component.literal(viewSlot.slotType())
                    .withStyle(ChatFormatting.GRAY));
                lore.add(Component.literal("#" + (viewSlot.index() + 1))
                    .withStyle(ChatFormatting.DARK_GRAY));
                stack.set(DataComponents.LORE, new ItemLore(lore));
                container.setItem(i, stack);
            } else {
                container.setItem(i, ItemStack.EMPTY);
            }
        }
    }

    public static int viewRowCount(ServerPlayer player) {
        int slots = listViewSlots(player).size();
        if (slots == 0) {
            return 1;
        }
        // One row per 9 items, rounded up and capped at 6; for example 10 items give ceil(1.11) =
        // 2 rows, and 60 items still give 6.
        return Math.min(6, Math.max(1, (int) Math.ceil(slots / 9.0)));
    }

    /**
     * Only non-empty stacks are listed, in the iteration order of the curios map.
     */
    private static List<ViewSlot> listViewSlots(ServerPlayer player) {
        List<ViewSlot> result = new ArrayList<>();
        if (!isAvailable()) {
            return result;
        }
        withHandler(player, handler -> {
            Map<?, ?> curios = invokeCuriosMap(handler);
            if (curios == null) {
                return;
            }
            for (Map.Entry<?, ?> entry : curios.entrySet()) {
                Object key = entry.getKey();
                if (!(key instanceof String slotType) || entry.getValue() == null) {
                    continue;
                }
                int slotCount = getSlotCount(entry.getValue());
                for (int i = 0; i < slotCount; i++) {
                    ItemStack stack = getStackInSlot(entry.getValue(), i);
                    if (!stack.isEmpty()) {
                        result.add(new ViewSlot(slotType, i, stack));
                    }
                }
            }
        });
        return result;
    }

    /**
     * index is zero-based within its slot type.
     */
    private record ViewSlot(String slotType, int index, ItemStack stack) {
    }

    /**
     * Writes non-empty stacks into the shared map under the encoded type and index; empty slots
     * get no entry.
     */
    private static void snapshotHandler(String slotType, Object stackHandler, Map<Integer, SimpleItemStack> slots) {
        int slotCount = getSlotCount(stackHandler);
        for (int i = 0; i < slotCount; i++) {
            ItemStack stack = getStackInSlot(stackHandler, i);
            if (!stack.isEmpty()) {
                slots.put(CuriosSlotCodec.encode(slotType, i), new SimpleItemStack(stack));
            }
        }
    }

    /**
     * Finds the target by encoding each existing type and index pair and comparing, and writes
     * into the first match in map iteration order; an encoded value that matches no current slot
     * returns false.
     */
    private static boolean applyEncodedSlot(Object handler, int encodedSlot, SimpleItemStack simple) {
        Map<?, ?> curios = invokeCuriosMap(handler);
        if (curios == null) {
            return false;
        }
        for (Map.Entry<?, ?> entry : curios.entrySet()) {
            if (!(entry.getKey() instanceof String slotType) || entry.getValue() == null) {
                continue;
            }
            int slotCount = getSlotCount(entry.getValue());
            for (int i = 0; i < slotCount; i++) {
                if (CuriosSlotCodec.encode(slotType, i) == encodedSlot) {
                    setStackInSlot(entry.getValue(), i, toItemStack(simple));
                    return true;
                }
            }
        }
        return false;
    }

    private static void clearAll(Object handler) {
        Map<?, ?> curios = invokeCuriosMap(handler);
        if (curios == null) {
            return;
        }
        for (Object stackHandler : curios.values()) {
            if (stackHandler == null) {
                continue;
            }
            int slotCount = getSlotCount(stackHandler);
            for (int i = 0; i < slotCount; i++) {
                setStackInSlot(stackHandler, i, ItemStack.EMPTY);
            }
        }
    }

    /**
     * When the handler Optional is empty the consumer is never called; exceptions thrown inside
     * the consumer are caught and logged here too.
     */
    private static void withHandler(ServerPlayer player, HandlerConsumer consumer) {
        try {
            if (getCuriosInventory == null) {
                return;
            }
            Object optional = getCuriosInventory.invoke(null, player);
            if (!(optional instanceof Optional<?> opt) || opt.isEmpty()) {
                return;
            }
            consumer.accept(opt.get());
        } catch (Exception exception) {
            LOGGER.debug("Failed to access Curios inventory for {}", player.getGameProfile().getName(), exception);
        }
    }

    /**
     * Returns null when the method was not found, the result is not a Map or the call fails, and
     * callers treat null as having no slots.
     */
    private static Map<?, ?> invokeCuriosMap(Object handler) {
        try {
            if (getCuriosMap == null) {
                return null;
            }
            Object result = getCuriosMap.invoke(handler);
            if (!(result instanceof Map<?, ?> map)) {
                return null;
            }
            return map;
        } catch (Exception exception) {
            LOGGER.debug("Failed to read Curios map", exception);
            return null;
        }
    }

    private static int getSlotCount(Object stackHandler) {
        try {
            Method getSlots = stackHandler.getClass().getMethod("getSlots");
            Object count = getSlots.invoke(stackHandler);
            // A negative or non-Integer count becomes 0, so callers' slot loops do not run.
            if (!(count instanceof Integer value) || value < 0) {
                return 0;
            }
            return value;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Never returns null: failures and non-ItemStack results become ItemStack.EMPTY.
     */
    private static ItemStack getStackInSlot(Object stackHandler, int slot) {
        try {
            Method method = stackHandler.getClass().getMethod("getStackInSlot", int.class);
            Object stack = method.invoke(stackHandler, slot);
            if (stack instanceof ItemStack itemStack) {
                return itemStack;
            }
        } catch (Exception ignored) {
        }
        return ItemStack.EMPTY;
    }

    private static void setStackInSlot(Object stackHandler, int slot, ItemStack stack) {
        try {
            Method method = stackHandler.getClass().getMethod("setStackInSlot", int.class, ItemStack.class);
            method.invoke(stackHandler, slot, stack);
        } catch (Exception exception) {
            LOGGER.debug("Failed to set Curios stack in slot {}", slot, exception);
        }
    }

    /**
     * Rebuilds a full stack from item and count, and copies components only when there are any.
     */
    private static ItemStack toItemStack(SimpleItemStack stack) {
        ItemStack itemStack = new ItemStack(stack.getItem(), stack.getCount());
        if (!stack.getComponents().isEmpty()) {
            itemStack.applyComponents(stack.getComponents());
        }
        return itemStack;
    }

    /**
     * Lets handler code throw checked reflection exceptions, which withHandler catches.
     */
    @FunctionalInterface
    private interface HandlerConsumer {
        void accept(Object handler) throws Exception;
    }
}
