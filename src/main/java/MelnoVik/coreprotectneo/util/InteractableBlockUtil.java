/*
 * Classifies blocks for interaction handling. isInteractable combines a list of vanilla block
 * classes, block tags and a final block-entity test. isOpenable narrows this to doors, trapdoors
 * and fence gates that carry an OPEN property. isContainerBlock mixes the mod storage name test
 * with a block-entity type test. The class and tag tests need only the state, but the block-entity
 * tests read the level at pos, so pos must be where the state came from.
 */
package MelnoVik.coreprotectneo.util;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractChestBlock;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.AnvilBlock;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.BeaconBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.BeehiveBlock;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BrewingStandBlock;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.CakeBlock;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CartographyTableBlock;
import net.minecraft.world.level.block.CauldronBlock;
import net.minecraft.world.level.block.ChiseledBookShelfBlock;
import net.minecraft.world.level.block.CommandBlock;
import net.minecraft.world.level.block.ComparatorBlock;
import net.minecraft.world.level.block.ComposterBlock;
import net.minecraft.world.level.block.CrafterBlock;
import net.minecraft.world.level.block.CraftingTableBlock;
import net.minecraft.world.level.block.DaylightDetectorBlock;
import net.minecraft.world.level.block.DecoratedPotBlock;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DropperBlock;
import net.minecraft.world.level.block.EnchantingTableBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.GrindstoneBlock;
import net.minecraft.world.level.block.HopperBlock;
import net.minecraft.world.level.block.JukeboxBlock;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.LoomBlock;
import net.minecraft.world.level.block.NoteBlock;
import net.minecraft.world.level.block.RepeaterBlock;
import net.minecraft.world.level.block.RespawnAnchorBlock;
import net.minecraft.world.level.block.ShulkerBoxBlock;
import net.minecraft.world.level.block.SignBlock;
import net.minecraft.world.level.block.SmithingTableBlock;
import net.minecraft.world.level.block.StonecutterBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.VaultBlock;
import net.minecraft.world.level.block.entity.BaseContainerBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * Utility class for determining if blocks are interactable.
 */
public final class InteractableBlockUtil {

    private InteractableBlockUtil() {
    }

    /**
     * There are three tiers, tried in order: class list, tags, then the block entity. Tags catch
     * blocks that are tagged but extend none of the listed classes. The last tier catches any
     * block whose entity provides a menu, such as a modded block with a menu-providing block
     * entity and no listed class or tag.
     */
    public static boolean isInteractable(BlockState state, Level level, BlockPos pos) {
        Block block = state.getBlock();

        if (isInteractableBlockType(block)) {
            return true;
        }

        if (state.is(BlockTags.DOORS)
                || state.is(BlockTags.TRAPDOORS)
                || state.is(BlockTags.BUTTONS)
                || state.is(BlockTags.FENCE_GATES)
                || state.is(BlockTags.ANVIL)
                || state.is(BlockTags.SHULKER_BOXES)
                || state.is(BlockTags.CAULDRONS)
                || state.is(BlockTags.CAMPFIRES)
                || state.is(BlockTags.BEDS)
                || state.is(BlockTags.BEEHIVES)) {
            return true;
        }

        // When no block entity exists, instanceof is false and the method returns false.
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof MenuProvider) {
            return true;
        }

        return false;
    }

    /**
     * instanceof matches subclasses, so each entry also covers every block that extends it, for
     * example every chest variant extending AbstractChestBlock.
     */
    private static boolean isInteractableBlockType(Block block) {
        return block instanceof FenceGateBlock
                || block instanceof DispenserBlock
                || block instanceof NoteBlock
                || block instanceof AbstractChestBlock
                || block instanceof AbstractFurnaceBlock
                || block instanceof LeverBlock
                || block instanceof TrapDoorBlock
                || block instanceof DoorBlock
                || block instanceof BrewingStandBlock
                || block instanceof DiodeBlock
                || block instanceof HopperBlock
                || block instanceof DropperBlock
                || block instanceof ShulkerBoxBlock
                || block instanceof BarrelBlock
                || block instanceof GrindstoneBlock
                || block instanceof ButtonBlock
                || block instanceof LoomBlock
                || block instanceof CraftingTableBlock
                || block instanceof CartographyTableBlock
                || block instanceof EnchantingTableBlock
                || block instanceof SmithingTableBlock
                || block instanceof StonecutterBlock
                || block instanceof CrafterBlock
                || block instanceof VaultBlock
                || block instanceof DaylightDetectorBlock
                || block instanceof SignBlock
                || block instanceof LecternBlock
                || block instanceof BeaconBlock
                || block instanceof AnvilBlock
                || block instanceof BellBlock
                || block instanceof ComposterBlock
                || block instanceof CakeBlock
                || block instanceof FlowerPotBlock
                || block instanceof JukeboxBlock
                || block instanceof RespawnAnchorBlock
                || block instanceof BedBlock
                || block instanceof ChiseledBookShelfBlock
                || block instanceof BeehiveBlock
                || block instanceof DecoratedPotBlock
                || block instanceof CommandBlock
                || block instanceof ComparatorBlock
                || block instanceof RepeaterBlock
                || block instanceof CauldronBlock
                || block instanceof LayeredCauldronBlock
                || block instanceof CampfireBlock;
    }

    /**
     * Both conditions must hold. A block that has OPEN but is none of the three classes, such as a
     * barrel, returns false, and so does a door subclass without OPEN.
     */
    public static boolean isOpenable(BlockState state) {
        return state.hasProperty(BlockStateProperties.OPEN)
                && (state.getBlock() instanceof DoorBlock
                || state.getBlock() instanceof TrapDoorBlock
                || state.getBlock() instanceof FenceGateBlock);
    }

    /**
     * A mod storage name match wins without any level access. Otherwise the result depends on the
     * block entity actually present at pos, unlike ContainerBlockUtil.isInventoryBlock, which
     * looks only at the state.
     */
    public static boolean isContainerBlock(BlockState state, Level level, BlockPos pos) {
        if (ModContainerBlockUtil.isModStorageBlock(state)) {
            return true;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof BaseContainerBlockEntity;
    }
}
