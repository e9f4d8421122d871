/*
 * Builds chat text for a block or item id and attaches a hover that shows the matching item.
 * resolveDisplayStack maps the id through the item registry and then the block registry. When
 * neither yields an item, the id is shown as plain colored text with no hover.
 */
package MelnoVik.coreprotectneo.util;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Chat formatting for block/item ids with a hover stack icon.
 */
public final class MaterialChatComponents {

    private MaterialChatComponents() {
    }

    public static Component formatIdWithIcon(String materialId, int color) {
        // Passing EMPTY makes the overload below derive the hover stack from the id.
        return formatIdWithIcon(materialId, color, ItemStack.EMPTY);
    }

    public static Component formatIdWithIcon(String materialId, int color, ItemStack displayStack) {
        // A supplied stack is copied with count 1, so the hover shows a single item and the
        // caller's stack is left unchanged.
        ItemStack stack = displayStack.isEmpty() ? resolveDisplayStack(materialId) : displayStack.copyWithCount(1);
        if (stack.isEmpty()) {
            return Component.literal(materialId).withStyle(style -> style.withColor(color));
        }

        HoverEvent showItem = new HoverEvent(HoverEvent.Action.SHOW_ITEM, new HoverEvent.ItemStackInfo(stack));
        MutableComponent idText = Component.literal(materialId)
                .withStyle(style -> style.withColor(color).withHoverEvent(showItem));
        // The line is an empty component carrying the hover, then a space, then the colored id.
        // Both the first and last parts use the same hover event.
        MutableComponent line = Component.empty();
        line.append(Component.empty().withStyle(style -> style.withHoverEvent(showItem)));
        line.append(Component.literal(" "));
        line.append(idText);
        return line;
    }

    public static ItemStack resolveDisplayStack(String materialId) {
        // tryParse gives null for a malformed id, which leads straight to EMPTY.
        ResourceLocation location = ResourceLocation.tryParse(materialId);
        if (location == null) {
            return ItemStack.EMPTY;
        }

        // Unknown ids can come back as air from the item registry, so both null and AIR are
        // treated as not found.
        Item item = BuiltInRegistries.ITEM.get(location);
        if (item != null && item != Items.AIR) {
            return new ItemStack(item);
        }

        // The block registry is tried next for ids that name a block but no item. asItem gives AIR
        // for a block with no item form, hence the inner check.
        Block block = BuiltInRegistries.BLOCK.get(location);
        if (block != null && block != Blocks.AIR) {
            Item blockItem = block.asItem();
            if (blockItem != Items.AIR) {
                return new ItemStack(blockItem);
            }
        }

        return ItemStack.EMPTY;
    }
}
