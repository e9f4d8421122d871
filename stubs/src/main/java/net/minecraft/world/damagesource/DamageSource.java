// Stand-in for Minecraft's DamageSource (the real game is not available here).
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import org.jetbrains.annotations.Nullable;

public class DamageSource {
    private final @Nullable Entity causingEntity;

    public DamageSource(@Nullable Entity causingEntity) {
        this.causingEntity = causingEntity;
    }

    public @Nullable Entity getEntity() {
        return causingEntity;
    }
}
