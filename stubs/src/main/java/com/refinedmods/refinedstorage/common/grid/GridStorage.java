// Stand-in for Refined Storage's storage network (the Refined Storage mod is not available here).
package com.refinedmods.refinedstorage.common.grid;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;

/** Item amounts stored in a server's network; every grid of the server reads and writes it. */
public final class GridStorage {
    private static final Map<MinecraftServer, GridStorage> BY_SERVER = new WeakHashMap<>();
    private final Map<Item, Integer> amounts = new LinkedHashMap<>();

    public static synchronized GridStorage of(MinecraftServer server) {
        return BY_SERVER.computeIfAbsent(server, s -> new GridStorage());
    }

    public synchronized void insert(Item item, int count) {
        if (count > 0) {
            amounts.merge(item, count, Integer::sum);
        }
    }

    /** Removes up to count; returns how many were removed. */
    public synchronized int extract(Item item, int count) {
        int taken = Math.min(count, getAmount(item));
        amounts.computeIfPresent(item, (i, amount) -> amount == taken ? null : amount - taken);
        return taken;
    }

    public synchronized int getAmount(Item item) {
        return amounts.getOrDefault(item, 0);
    }
}
