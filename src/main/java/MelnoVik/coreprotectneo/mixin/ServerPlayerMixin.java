/*
 * Adds per-player state to ServerPlayer for inspect mode, container menu sessions and paged lookup
 * results, and hooks menu opening and closing. At the head of openMenu it records the block
 * position of a block-entity provider. When openMenu returns a window id and the player is not
 * inspecting, it notifies the Refined Storage bridge for grid menus, schedules change tracking for
 * the next tick and logs the open. Both close methods end tracking at their head. In this class,
 * the session fields change only through setMenuSessionTracking and clearMenuContainerTracking.
 */
package MelnoVik.coreprotectneo.mixin;

import MelnoVik.coreprotectneo.command.page.LookupPage;
import MelnoVik.coreprotectneo.container.ContainerChangeTracker;
import MelnoVik.coreprotectneo.container.ContainerTrackingPlayer;
import MelnoVik.coreprotectneo.integration.RefinedStorageBridge;
import MelnoVik.coreprotectneo.logging.InteractionLogger;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.player.InspectPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerPlayer.class)
public abstract class ServerPlayerMixin implements InspectPlayer, ContainerTrackingPlayer {

    /**
     * While true, the openMenu return hook neither tracks nor logs the menu.
     */
    @Unique
    private boolean coreprotectneo$inspecting;

    /**
     * Set at the head of openMenu, so it holds the position even when that open fails; null when
     * cleared.
     */
    @Unique
    @Nullable
    private BlockPos coreprotectneo$lastOpenedContainerPos;

    /**
     * Starts as an immutable empty map and is reset to one when cleared, so readers get an empty
     * map rather than null when no session is tracked.
     */
    @Unique
    private Map<Integer, SimpleItemStack> coreprotectneo$trackedMenuInitialSlots = Collections.emptyMap();

    /**
     * Reset to 0 when session tracking is cleared.
     */
    @Unique
    private int coreprotectneo$trackedBlockSlotCount;

    /**
     * Null whenever no menu session is tracked.
     */
    @Unique
    @Nullable
    private BlockPos coreprotectneo$trackedMenuLogPos;

    /**
     * Null when cleared, unlike the slot map, so readers must check it.
     */
    @Unique
    @Nullable
    private List<BlockPos> coreprotectneo$trackedLogPositions;

    /**
     * Final and changed in place, so a list obtained from the getter sees later replacements.
     */
    @Unique
    private final List<LookupPage> coreprotectneo$lookupPages = new ArrayList<>();

    /**
     * Starts at -1 with a null position, so the first shouldSkipInspect call never skips.
     */
    @Unique
    private long coreprotectneo$lastInspectGameTime = -1L;

    @Unique
    @Nullable
    private BlockPos coreprotectneo$lastInspectPos;

    @Override
    public boolean coreprotectneo$isInspecting() {
        return coreprotectneo$inspecting;
    }

    @Override
    public void coreprotectneo$setInspecting(boolean inspecting) {
        this.coreprotectneo$inspecting = inspecting;
    }

    @Override
    @Nullable
    public BlockPos coreprotectneo$getLastOpenedContainerPos() {
        return coreprotectneo$lastOpenedContainerPos;
    }

    @Override
    public void coreprotectneo$setLastOpenedContainerPos(@Nullable BlockPos pos) {
        coreprotectneo$lastOpenedContainerPos = pos;
    }

    @Override
    public void coreprotectneo$clearLastOpenedContainerPos() {
        coreprotectneo$lastOpenedContainerPos = null;
    }

    @Override
    public Map<Integer, SimpleItemStack> coreprotectneo$getTrackedMenuInitialSlots() {
        return coreprotectneo$trackedMenuInitialSlots;
    }

    @Override
    public int coreprotectneo$getTrackedBlockSlotCount() {
        return coreprotectneo$trackedBlockSlotCount;
    }

    @Override
    @Nullable
    public BlockPos coreprotectneo$getTrackedMenuLogPos() {
        return coreprotectneo$trackedMenuLogPos;
    }

    @Override
    @Nullable
    public List<BlockPos> coreprotectneo$getTrackedLogPositions() {
        return coreprotectneo$trackedLogPositions;
    }

    /**
     * The map and list are copied, so later changes by the caller do not alter the stored session;
     * logPos is kept as given.
     */
    @Override
    public void coreprotectneo$setMenuSessionTracking(Map<Integer, SimpleItemStack> initialSlots,
            int blockSlotCount, BlockPos logPos, List<BlockPos> logPositions) {
        coreprotectneo$trackedMenuInitialSlots = new HashMap<>(initialSlots);
        coreprotectneo$trackedBlockSlotCount = blockSlotCount;
        coreprotectneo$trackedMenuLogPos = logPos;
        coreprotectneo$trackedLogPositions = new ArrayList<>(logPositions);
    }

    @Override
    public void coreprotectneo$clearMenuContainerTracking() {
        coreprotectneo$trackedMenuInitialSlots = Collections.emptyMap();
        coreprotectneo$trackedBlockSlotCount = 0;
        coreprotectneo$trackedMenuLogPos = null;
        coreprotectneo$trackedLogPositions = null;
    }

    @Override
    public List<LookupPage> coreprotectneo$getLookupPages() {
        return coreprotectneo$lookupPages;
    }

    /**
     * Replaces the contents of the existing list rather than the reference.
     */
    @Override
    public void coreprotectneo$setLookupPages(List<LookupPage> pages) {
        coreprotectneo$lookupPages.clear();
        coreprotectneo$lookupPages.addAll(pages);
    }

    /**
     * Returns true only for a repeat of the same anchor in the same game tick. Otherwise it
     * records the pair and returns false. Example: (10,64,10) at tick 500 gives false, again at
     * 500 gives true, then at 501 gives false.
     */
    @Override
    public boolean coreprotectneo$shouldSkipInspect(BlockPos anchor, long gameTime) {
        if (coreprotectneo$lastInspectPos != null
                && coreprotectneo$lastInspectPos.equals(anchor)
                && coreprotectneo$lastInspectGameTime == gameTime) {
            return true;
        }
        // immutable() keeps a mutable position passed by the caller from changing the stored
        // anchor later.
        coreprotectneo$lastInspectPos = anchor.immutable();
        coreprotectneo$lastInspectGameTime = gameTime;
        return false;
    }

    @Inject(method = "openMenu(Lnet/minecraft/world/MenuProvider;)Ljava/util/OptionalInt;", at = @At("HEAD"))
    private void coreprotectneo$onOpenMenuHead(MenuProvider menuProvider, CallbackInfoReturnable<OptionalInt> cir) {
        // Providers that are not block entities leave the previously recorded position unchanged.
        if (menuProvider instanceof BaseContainerBlockEntity container) {
            coreprotectneo$setLastOpenedContainerPos(container.getBlockPos());
        } else if (menuProvider instanceof BlockEntity blockEntity) {
            coreprotectneo$setLastOpenedContainerPos(blockEntity.getBlockPos());
        }
    }

    @Inject(method = "openMenu(Lnet/minecraft/world/MenuProvider;)Ljava/util/OptionalInt;", at = @At("RETURN"))
    private void coreprotectneo$onOpenMenuReturn(MenuProvider menuProvider, CallbackInfoReturnable<OptionalInt> cir) {
        // An empty OptionalInt means no menu was opened, so nothing is tracked or logged.
        if (cir.getReturnValue().isEmpty()) {
            return;
        }
        // The cast goes through Object because the mixin class does not extend ServerPlayer at
        // compile time.
        ServerPlayer player = (ServerPlayer) (Object) this;

        if (coreprotectneo$inspecting) {
            return;
        }

        // At RETURN, containerMenu is the menu that openMenu just opened.
        AbstractContainerMenu menu = player.containerMenu;
        if (RefinedStorageBridge.isGridMenu(menu)) {
            RefinedStorageBridge.beforeGridAction(player);
        }
        // This runs for every opened menu, including ones whose provider is not a block entity and
        // is not logged below.
        ContainerChangeTracker.beginOnNextTick(player, menuProvider);

        // An open entry is written only for block entities attached to a level.
        if (menuProvider instanceof BaseContainerBlockEntity container && container.getLevel() != null) {
            BlockPos pos = container.getBlockPos();
            BlockState state = container.getLevel().getBlockState(pos);
            InteractionLogger.logContainerOpened(player, container.getLevel(), pos, state);
        } else if (menuProvider instanceof BlockEntity blockEntity && blockEntity.getLevel() != null) {
            BlockPos pos = blockEntity.getBlockPos();
            InteractionLogger.logContainerOpened(player, blockEntity.getLevel(), pos, blockEntity.getLevel().getBlockState(pos));
        }
    }

    /**
     * Runs before the menu is closed, so the tracker still sees the open menu.
     */
    @Inject(method = "closeContainer()V", at = @At("HEAD"))
    private void coreprotectneo$onCloseContainerHead(CallbackInfo ci) {
        ContainerChangeTracker.endBeforeClose((ServerPlayer) (Object) this);
    }

    /**
     * Also hooked, so tracking ends whichever of the two close methods is called.
     */
    @Inject(method = "doCloseContainer()V", at = @At("HEAD"))
    private void coreprotectneo$onDoCloseContainerHead(CallbackInfo ci) {
        ContainerChangeTracker.endBeforeClose((ServerPlayer) (Object) this);
    }
}
