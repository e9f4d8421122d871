/*
 * Turns a raw item count into a localized message: whole stacks, stacks plus a remainder, or plain
 * items, based on the item's default max stack size.
 */
package MelnoVik.coreprotectneo.util;

import MelnoVik.coreprotectneo.database.LogRepository;
import MelnoVik.coreprotectneo.lang.ModLang;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;

/**
 * Formats item quantities as stacks when a full stack is involved.
 */
public final class ItemCountFormat {

    private ItemCountFormat() {
    }

    /**
     * Zero and negative amounts all print as 0 items. For a 64-stack item, 130 prints 2 stacks and
     * 2, 64 prints 1 stack, and 10 prints 10 items. For a 16-stack item, 32 prints 2 stacks.
     */
    public static MutableComponent formatAmount(String itemId, int amount) {
        if (amount <= 0) {
            return ModLang.msg("message.coreprotectneo.history.amount_items", 0);
        }

        int stackSize = resolveStackSize(itemId);
        int stacks = amount / stackSize;
        int remainder = amount % stackSize;

        if (stacks > 0 && remainder > 0) {
            return ModLang.msg("message.coreprotectneo.history.amount_stacks_and", stacks, remainder);
        }
        if (stacks > 0) {
            return ModLang.msg("message.coreprotectneo.history.amount_stacks", stacks);
        }
        return ModLang.msg("message.coreprotectneo.history.amount_items", amount);
    }

    /**
     * Falls back to 64 when the id does not resolve or the reported max is not positive, which
     * also keeps the divisor above zero.
     */
    private static int resolveStackSize(String itemId) {
        Item item = LogRepository.resolveItem(itemId);
        if (item == null) {
            return 64;
        }
        int max = item.getDefaultMaxStackSize();
        return max > 0 ? max : 64;
    }
}
