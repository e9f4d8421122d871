// Stand-in for Minecraft's Player (the real game is not available here).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory;
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        this.inventory = new Inventory(this);
        this.inventoryMenu = new InventoryMenu(inventory);
        this.containerMenu = inventoryMenu;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public PlayerEnderChestContainer getEnderChestInventory() {
        return enderChestInventory;
    }

    public ItemStack getMainHandItem() {
        return inventory.getSelected();
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        return OptionalInt.empty();
    }

    public double blockInteractionRange() {
        // Fixed at 4.5; the real value comes from the player's block interaction range attribute.
        return 4.5;
    }

    /** Steps along the look vector from eye height (1.62) to the first non-air block; MISS if none. */
    public BlockHitResult pick(double distance, float partialTicks, boolean fluids) {
        // Eye height is fixed at 1.62 and partialTicks is ignored; the real pick takes the eye
        // position from the current pose.
        Vec3 eye = new Vec3(getX(), getY() + 1.62, getZ());
        Vec3 look = getLookAngle();
        Direction back = Direction.getNearest(-look.x, -look.y, -look.z);
        BlockPos previous = null;
        for (int i = 0; i <= (int) (distance * 100); i++) {
            Vec3 point = eye.add(look.scale(i / 100.0));
            BlockPos pos = BlockPos.containing(point.x, point.y, point.z);
            if (pos.equals(previous)) {
                continue;
            }
            // Any non-air block stops the ray, fluids included, whatever fluids says; the real
            // pick passes fluids unless fluids is true.
            if (!level().getBlockState(pos).isAir()) {
                Direction face = previous == null ? null
                        : Direction.fromDelta(previous.getX() - pos.getX(), previous.getY() - pos.getY(), previous.getZ() - pos.getZ());
                return new BlockHitResult(point, face != null ? face : back, pos, previous == null);
            }
            previous = pos;
        }
        Vec3 end = eye.add(look.scale(distance));
        return BlockHitResult.miss(end, back, BlockPos.containing(end.x, end.y, end.z));
    }
}
