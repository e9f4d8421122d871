// Stand-in for Minecraft's ChestBlockEntity (the real game is not available here).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import org.jetbrains.annotations.Nullable;

/** 27 slots; one half of a double chest opens a 6-row menu, RIGHT half's slots first, as in the game. */
public class ChestBlockEntity extends BaseContainerBlockEntity {

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state, 27, Component.literal("Chest"));
    }

    /** The other half when this chest is half of a matching double chest. */
    public @Nullable ChestBlockEntity getPartner() {
        if (level == null) {
            return null;
        }
        BlockState state = level.getBlockState(worldPosition);
        BlockPos otherPos = ChestBlock.getConnectedPos(worldPosition, state);
        if (otherPos == null) {
            return null;
        }
        BlockState other = level.getBlockState(otherPos);
        boolean matches = other.getBlock() instanceof ChestBlock
                && other.getValue(ChestBlock.FACING) == state.getValue(ChestBlock.FACING)
                && other.getValue(ChestBlock.TYPE) != ChestType.SINGLE
                && other.getValue(ChestBlock.TYPE) != state.getValue(ChestBlock.TYPE);
        return matches && level.getBlockEntity(otherPos) instanceof ChestBlockEntity partner ? partner : null;
    }

    @Override
    public Component getDisplayName() {
        // Literal English names in this stub; the game uses translatable names.
        return getPartner() != null ? Component.literal("Large Chest") : super.getDisplayName();
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        ChestBlockEntity partner = getPartner();
        if (partner == null) {
            return ChestMenu.threeRows(containerId, inventory, this);
        }
        boolean right = level.getBlockState(worldPosition).getValue(ChestBlock.TYPE) == ChestType.RIGHT;
        return ChestMenu.sixRows(containerId, inventory, right ? new CompoundContainer(this, partner) : new CompoundContainer(partner, this));
    }
}
