// Stand-in for Minecraft's Block (the real game is not available here).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import org.jetbrains.annotations.Nullable;

/** A block type with its states; state ids are given out in registration order. */
public class Block implements ItemLike {
    public static final int UPDATE_ALL = 3;
    private static final List<BlockState> BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> IDS = new IdentityHashMap<>();

    final Set<TagKey<Block>> tags = new HashSet<>();
    private final StateDefinition stateDefinition;
    private BlockState defaultBlockState;

    public Block() {
        StateDefinition.Builder builder = new StateDefinition.Builder(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create();
        defaultBlockState = stateDefinition.any();
    }

    /** Host: gives ids to the block's states; the block registry calls it on registration. */
    public static synchronized void registerStates(Block block) {
        for (BlockState state : block.stateDefinition.getPossibleStates()) {
            IDS.put(state, BY_ID.size());
            BY_ID.add(state);
        }
    }

    public static synchronized int getId(@Nullable BlockState state) {
        Integer id = state == null ? null : IDS.get(state);
        return id == null ? 0 : id;
    }

    public static BlockState stateById(int id) {
        BlockState air = Blocks.AIR.defaultBlockState();
        synchronized (Block.class) {
            return id >= 0 && id < BY_ID.size() ? BY_ID.get(id) : air;
        }
    }

    protected void createBlockStateDefinition(StateDefinition.Builder builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    public boolean hasTag(TagKey<Block> tag) {
        return tags.contains(tag);
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }

    /** A right click with an empty hand; true when something happened. */
    public boolean useWithoutItem(BlockState state, Level level, BlockPos pos, Player player) {
        return false;
    }

    /** Host: the other part of a two-block block (door, bed, tall plant), or null. */
    public @Nullable BlockPos getOtherPart(BlockPos pos, BlockState state) {
        return null;
    }

    /** Host: the state of the other part, for a state of this block. */
    public BlockState getOtherPartState(BlockState state) {
        return state;
    }

    protected static boolean toggle(BlockState state, Level level, BlockPos pos, BooleanProperty property) {
        level.setBlock(pos, state.cycle(property), UPDATE_ALL);
        return true;
    }

    protected static boolean openMenu(Level level, BlockPos pos, Player player) {
        if (level.getBlockEntity(pos) instanceof MenuProvider provider) {
            player.openMenu(provider);
        }
        return true;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
