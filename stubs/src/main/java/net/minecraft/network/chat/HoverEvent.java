// Stand-in for Minecraft's HoverEvent (the real game is not available here).
package net.minecraft.network.chat;

import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

public final class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    public <T> @Nullable T getValue(Action<T> action) {
        return this.action == action ? (T) value : null;
    }

    /**
     * These actions carry no name or codec, unlike the game's, so they cannot be serialized or
     * looked up by name.
     */
    public static final class Action<T> {
        public static final Action<Component> SHOW_TEXT = new Action<>();
        public static final Action<ItemStackInfo> SHOW_ITEM = new Action<>();

        private Action() {
        }
    }

    public static final class ItemStackInfo {
        private final ItemStack stack;

        public ItemStackInfo(ItemStack stack) {
            this.stack = stack.copy();
        }

        public ItemStack getItemStack() {
            return stack;
        }
    }
}
