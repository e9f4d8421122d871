// Stand-in for Minecraft's AbstractContainerMenu (the real game is not available here).
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.Nullable;

/** A menu's slots and the stack on the cursor; clicks move items between them. */
public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> slots = NonNullList.create();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public @Nullable MenuType<?> getType() {
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Nothing to sync: the stand-in has no client. */
    public void broadcastChanges() {
    }

    public ItemStack getCarried() {
        return carried;
    }

    public abstract boolean stillValid(Player player);

    public abstract ItemStack quickMoveStack(Player player, int index);

    /** PICKUP (button 0 all, 1 half / one) and QUICK_MOVE act; other click types do nothing. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // Every out-of-range id does nothing here, while in the real menu a PICKUP click outside
        // the window (-999) drops the carried stack.
        if (slotId < 0 || slotId >= slots.size()) {
            return;
        }
        Slot slot = slots.get(slotId);
        if (clickType == ClickType.QUICK_MOVE) {
            if (slot.mayPickup(player)) {
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                    moved = quickMoveStack(player, slotId);
                }
            }
        } else if (clickType == ClickType.PICKUP) {
            pickup(slot, button, player);
        }
    }

    private void pickup(Slot slot, int button, Player player) {
        ItemStack inSlot = slot.getItem();
        if (carried.isEmpty()) {
            if (!inSlot.isEmpty() && slot.mayPickup(player)) {
                carried = slot.remove(button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2);
            }
        } else if (slot.mayPlace(carried)) {
            int wanted = button == 0 ? carried.getCount() : 1;
            if (inSlot.isEmpty()) {
                slot.set(carried.split(Math.min(wanted, slot.getMaxStackSize(carried))));
            } else if (ItemStack.isSameItemSameComponents(carried, inSlot)) {
                int moved = Math.min(wanted, slot.getMaxStackSize(inSlot) - inSlot.getCount());
                if (moved > 0) {
                    inSlot.grow(moved);
                    carried.shrink(moved);
                    slot.setChanged();
                }
            } else if (slot.mayPickup(player) && carried.getCount() <= slot.getMaxStackSize(carried)) {
                slot.set(carried);
                carried = inSlot;
            }
        }
        if (carried.isEmpty()) {
            carried = ItemStack.EMPTY;
        }
    }

    /** Merges into equal stacks in [start, end), then fills empty slots; true if anything moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        // The empty-slot pass keeps filling empty slots until the stack runs out, where the real
        // method fills one and stops; the merge pass here also skips slots whose mayPlace refuses
        // the stack, which the real merge pass does not check.
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack target = slot.getItem();
                if (!slot.mayPlace(stack)) {
                    continue;
                }
                if (pass == 0 && !target.isEmpty() && ItemStack.isSameItemSameComponents(stack, target)) {
                    int count = Math.min(stack.getCount(), slot.getMaxStackSize(target) - target.getCount());
                    if (count > 0) {
                        target.grow(count);
                        stack.shrink(count);
                        slot.setChanged();
                        moved = true;
                    }
                } else if (pass == 1 && target.isEmpty()) {
                    slot.set(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
                    moved = true;
                }
            }
        }
        return moved;
    }

    /** Closing: the carried stack goes back to the player's inventory. */
    public void removed(Player player) {
        if (!carried.isEmpty()) {
            // Only what fits goes back; the real menu drops the rest into the world, and drops all
            // of it if the player is dead or gone.
            player.getInventory().add(carried);
            carried = ItemStack.EMPTY;
        }
    }
}
