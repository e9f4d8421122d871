// Stand-in for Traveler's Backpack's API (the Traveler's Backpack mod is not available here).
package com.tiviacz.travelersbackpack;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The backpack each player wears, kept per player id. */
public final class TravelersBackpackAPI {
    public static final Item STANDARD = BuiltInRegistries.ITEM.register(
            ResourceLocation.fromNamespaceAndPath("travelersbackpack", "standard"), new Item(1));
    private static final Map<UUID, ItemStack> WORN = new ConcurrentHashMap<>();

    private TravelersBackpackAPI() {
    }

    /** EMPTY when the player wears none. */
    public static ItemStack getWornBackpack(ServerPlayer player) {
        return WORN.getOrDefault(player.getUUID(), ItemStack.EMPTY);
    }

    /** Host: puts the backpack on the player's back. */
    public static void equipBackpack(ServerPlayer player, ItemStack backpack) {
        WORN.put(player.getUUID(), backpack);
    }
}
