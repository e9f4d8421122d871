// Stand-in for Minecraft's RegistryAccess (the real game is not available here).
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;

public interface RegistryAccess {
    RegistryAccess EMPTY = new RegistryAccess() {
    };

    default <T> RegistryOps<T> createSerializationContext(DynamicOps<T> delegate) {
        return new RegistryOps<>(delegate);
    }
}
