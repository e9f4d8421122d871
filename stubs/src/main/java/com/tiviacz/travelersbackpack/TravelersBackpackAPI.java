// Stand-in for Traveler's Backpack's API (the Traveler's Backpack mod is not available here).
package com.tiviacz.travelersbackpack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The backpack each player wears, kept per server and player id. */
public final class TravelersBackpackAPI {
    public static final Item STANDARD = BuiltInRegistries.ITEM.register(
            ResourceLocation.fromNamespaceAndPath("travelersbackpack", "standard"), new Item(1));
    private static final Map<MinecraftServer, Map<UUID, ItemStack>> WORN = new WeakHashMap<>();

    private TravelersBackpackAPI() {
    }

    /** EMPTY when the player wears none. */
    public static synchronized ItemStack getWornBackpack(ServerPlayer player) {
        return WORN.getOrDefault(player.getServer(), Map.of()).getOrDefault(player.getUUID(), ItemStack.EMPTY);
    }

    /** Host: puts the backpack on the player's back. */
    public static synchronized void equipBackpack(ServerPlayer player, ItemStack backpack) {
        WORN.computeIfAbsent(player.getServer(), server -> new HashMap<>()).put(player.getUUID(), backpack);
    }
}
