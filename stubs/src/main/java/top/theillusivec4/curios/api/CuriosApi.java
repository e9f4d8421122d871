// Stand-in for the Curios API entry point (the Curios mod is not available here).
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.CurioStacksHandler;

/** Every player has the slot types necklace (1), ring (2) and belt (1), kept per server and player id. */
public final class CuriosApi {
    private static final Map<MinecraftServer, Map<UUID, ICuriosItemHandler>> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    /** Empty for entities that are not players. */
    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) {
            return Optional.empty();
        }
        return Optional.of(INVENTORIES.computeIfAbsent(entity.getServer(), server -> new HashMap<>())
                .computeIfAbsent(entity.getUUID(), id -> new Handler()));
    }

    private static final class Handler implements ICuriosItemHandler {
        private final Map<String, CurioStacksHandler> curios = new LinkedHashMap<>();

        Handler() {
            curios.put("necklace", new CurioStacksHandler(1));
            curios.put("ring", new CurioStacksHandler(2));
            curios.put("belt", new CurioStacksHandler(1));
        }

        @Override
        public Map<String, CurioStacksHandler> getCurios() {
            return curios;
        }

        @Override
        public Optional<CurioStacksHandler> getStacksHandler(String identifier) {
            return Optional.ofNullable(curios.get(identifier));
        }
    }
}
