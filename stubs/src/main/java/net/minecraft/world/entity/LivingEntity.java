// Stand-in for Minecraft's LivingEntity (the real game is not available here).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }
}
