// Stand-in for Curios' stacks handler of one slot type (the Curios mod is not available here).
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class CurioStacksHandler {
    private final NonNullList<ItemStack> stacks;

    public CurioStacksHandler(int slots) {
        this.stacks = NonNullList.withSize(slots, ItemStack.EMPTY);
    }

    public int getSlots() {
        return stacks.size();
    }

    public ItemStack getStackInSlot(int slot) {
        return stacks.get(slot);
    }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks.set(slot, stack);
    }
}
