// Stand-in for Sable's ServerLevel mixin (the real Sable mod is not available here).
package dev.ryanhcode.sable.mixin;

import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import net.minecraft.server.level.ServerLevel;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Gives every server level its container of sub-levels. */
@Mixin(ServerLevel.class)
public abstract class ServerLevelMixin implements ServerSubLevelContainer.Holder {
    @Unique
    private ServerSubLevelContainer sable$plotContainer;

    @Override
    public ServerSubLevelContainer sable$getPlotContainer() {
        if (sable$plotContainer == null) {
            sable$plotContainer = new ServerSubLevelContainer((ServerLevel) (Object) this);
        }
        return sable$plotContainer;
    }
}
