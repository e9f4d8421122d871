// Stand-in for Minecraft's EntityType (the real game is not available here).
package net.minecraft.world.entity;

import java.util.function.BiFunction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.Nullable;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register("player", null);
    /**
     * Cows and zombies are both created as plain Mob here, not as the game's own cow and zombie
     * classes.
     */
    public static final EntityType<Mob> COW = register("cow", Mob::new);
    public static final EntityType<Mob> ZOMBIE = register("zombie", Mob::new);

    private final @Nullable BiFunction<EntityType<T>, Level, T> factory;

    private EntityType(@Nullable BiFunction<EntityType<T>, Level, T> factory) {
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String name, @Nullable BiFunction<EntityType<T>, Level, T> factory) {
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), new EntityType<>(factory));
    }

    public static @Nullable ResourceLocation getKey(EntityType<?> type) {
        return BuiltInRegistries.ENTITY_TYPE.getKey(type);
    }

    /** A new entity of this type at 0,0,0 (null for players). */
    public @Nullable T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    @Override
    public String toString() {
        return String.valueOf(getKey(this));
    }
}
