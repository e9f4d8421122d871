/*
 * Reaches the Sable mod's sub-level API entirely through reflection, and returns empty results or
 * false whenever Sable is absent or binding fails. ensureInitialized must succeed first: it binds
 * the helper, container and teleport methods once, using a probe ServerLevel. Methods on the
 * sub-level, plot, pose, chunk and bounding-box classes are bound later, from the first live
 * instance seen, because their concrete classes are only known from objects. Every bound Method
 * lives in a static field shared by all callers, and the tri-state available flag records whether
 * a bind was never tried, succeeded or failed for good. The public queries list sub-levels as
 * PhysicsObject snapshots, map a block or entity to a sub-level UUID, measure plot bounds and
 * teleport a sub-level while keeping its orientation.
 */
package MelnoVik.coreprotectneo.integration;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Position;
import net.minecraft.core.Vec3i;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Optional Sable API access. Uses reflection so the mod loads without Sable installed.
 */
public final class SableBridge {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Mod id checked against the NeoForge mod list; ensureInitialized attempts no reflection while
     * it is not loaded.
     */
    private static final String SABLE_MOD = "sable";

    /** Sable is loaded. */
    public static boolean isModLoaded() {
        return ModList.get().isLoaded(SABLE_MOD);
    }

    /** Sable API bound successfully (requires a live {@link ServerLevel} at bind time). */
    public static boolean isAvailable() {
        // Null (never tried) and false both read as unavailable. This call does not trigger
        // binding, so it stays false until some caller runs ensureInitialized with a level.
        return Boolean.TRUE.equals(available);
    }

    /** {@link #isAvailable()} and server-side teleport methods bound. */
    public static boolean isTeleportAvailable() {
        // teleportAvailable is set inside bindAll, so it only counts once available is true.
        // teleportSubLevelTo also needs rigidBodyHandleOf, which is bound later together with the
        // sub-level methods.
        return isAvailable() && Boolean.TRUE.equals(teleportAvailable);
    }

    /**
     * Tri-state: null means no bind has been attempted, true means bound, and false means a bind
     * threw and will not be retried.
     */
    private static Boolean available;
    /**
     * Value of Sable's static HELPER field; it is the receiver for helperGetContaining and
     * getTrackingSubLevel.
     */
    private static Object sableHelper;
    private static Method helperGetContaining;
    private static Method getTrackingSubLevel;

    /**
     * Method with a sable$ prefix, found on the ServerLevel's runtime class or one of its
     * superclasses. It returns that level's container of sub-levels.
     */
    private static Method plotContainerGetter;
    private static Method containerGetAllSubLevels;

    /**
     * Sub-level accessors, bound together by bindSubLevelMethods; getPlot being non-null marks
     * this group as bound.
     */
    private static Method getUniqueId;
    private static Method getName;
    private static Method logicalPose;
    private static Method getPlot;
    private static Method getLevel;
    private static Method isRemovedMethod;
    private static Method getCenterBlock;
    private static Method getLoadedChunks;
    private static Method transformPosition;
    private static Method poseOrientation;

    /**
     * Chunk accessors bound from the first chunk seen; chunkGetPos being non-null marks this group
     * as bound.
     */
    private static Method chunkGetPos;
    private static Method chunkGetBoundingBox;

    /**
     * Bounding-box accessors, bound only when the first bound chunk returns non-null bounds.
     * Callers skip chunks while bboxMinX is null.
     */
    private static Method bboxMinX;
    private static Method bboxMaxX;
    private static Method bboxMinY;
    private static Method bboxMaxY;
    private static Method bboxMinZ;
    private static Method bboxMaxZ;
    /**
     * Same tri-state meaning as available, but for the teleport methods bound in
     * bindTeleportReflection.
     */
    private static Boolean teleportAvailable;
    private static Method rigidBodyHandleOf;
    private static Method rigidBodyTeleport;
    private static Method jomlFromVec3;
    /**
     * Sable's EMPTY bounding-box constant. Chunks whose bounds equal it are skipped when measuring
     * or sampling.
     */
    private static Object emptyBoundingBox;

    private SableBridge() {
    }

    /**
     * Binds Sable reflection using {@code probe} on first use. Sub-level, plot and chunk
     * accessors are bound lazily once such instances exist. A failed bind is not retried.
     *
     * @return whether core Sable methods are bound (commands can use this)
     */
    public static boolean ensureInitialized(@Nullable ServerLevel probe) {
        // Fast path once bound, taken before the mod-list and probe checks.
        if (Boolean.TRUE.equals(available)) {
            return true;
        }
        // A null probe returns false without recording a failure, so a later call with a real
        // level can still bind.
        if (!isModLoaded() || probe == null) {
            return false;
        }
        // A failed bind is final, which avoids repeating the reflection and the warning log on
        // every call.
        if (Boolean.FALSE.equals(available)) {
            return false;
        }

        synchronized (SableBridge.class) {
            // Rechecked under the lock so that concurrent first callers bind only once; a later
            // caller just returns the first caller's result.
            if (available != null) {
                return Boolean.TRUE.equals(available);
            }
            try {
                // Any exception from bindAll marks the bridge unavailable for good. Fields
                // assigned before the throw keep their values, but the public methods check
                // available before using them.
                bindAll(probe);
                available = true;
                LOGGER.info("CoreProtectNeo: Sable API bound OK ({})", probe.dimension().location());
                return true;
            } catch (Exception e) {
                available = false;
                LOGGER.warn("CoreProtectNeo: Sable is loaded but API bind failed — check mod versions.\n  Cause: {}", e.toString());
                return false;
            }
        }
    }

    private static void bindAll(ServerLevel probe) throws ReflectiveOperationException {
        // Sable's entry class must be present; a missing class throws here and aborts the whole
        // bind.
        Class<?> sableClass = Class.forName("dev.ryanhcode.sable.Sable");
        sableHelper = sableClass.getField("HELPER").get(null);

        Class<?> helperClass = sableHelper.getClass();
        // getMethod on the helper's runtime class matches only public methods with exactly these
        // parameter types.
        helperGetContaining = helperClass.getMethod("getContaining", Level.class, Vec3i.class);
        getTrackingSubLevel = helperClass.getMethod("getTrackingSubLevel", Entity.class);

        // The probe's class chain must declare this method, or findMethod throws and the core bind
        // fails.
        plotContainerGetter = findMethod(probe.getClass(), "sable$getPlotContainer");
        Class<?> serverContainerClass = Class.forName("dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer");
        // getDeclaredMethod accepts only a method declared directly on ServerSubLevelContainer,
        // not an inherited one.
        containerGetAllSubLevels = serverContainerClass.getDeclaredMethod("getAllSubLevels");

        Class<?> bbox3i = Class.forName("dev.ryanhcode.sable.companion.math.BoundingBox3i");
        emptyBoundingBox = bbox3i.getField("EMPTY").get(null);

        // Teleport binding catches its own errors, so a missing teleport API only sets
        // teleportAvailable to false and leaves the core bind intact.
        bindTeleportReflection();

        // Runs last because it needs the container methods bound above; its errors are swallowed
        // too.
        tryEagerSubLevelBind(probe);
    }

    /** Bind sub-level / plot / chunk accessors if a sub-level already exists. */
    private static void tryEagerSubLevelBind(ServerLevel probe) {
        try {
            // A null container simply defers sub-level binding to the first later call that sees a
            // sub-level.
            Object container = getContainerSilent(probe);
            if (container == null) {
                return;
            }
            @SuppressWarnings("unchecked")
            List<Object> subLevels = (List<Object>) containerGetAllSubLevels.invoke(container);
            // Only the first sub-level serves as a class template; the methods bound from it are
            // reused for every later sub-level.
            if (!subLevels.isEmpty()) {
                bindSubLevelMethods(subLevels.get(0));
            }
        } catch (Exception ignored) {
            // no sub-levels yet, or method not present — lazy binding will handle it
        }
    }

    /** Bind sub-level / plot / chunk accessors once a sub-level instance is available. */
    private static void bindSubLevelMethods(Object subLevel) throws ReflectiveOperationException {
        // This guard keeps repeated calls through ensureSubLevelMethods cheap.
        if (getPlot != null) {
            return; // already bound
        }
        Class<?> slType = subLevel.getClass();
        getUniqueId = findMethod(slType, "getUniqueId");
        getName = findMethod(slType, "getName");
        logicalPose = findMethod(slType, "logicalPose");
        getPlot = findMethod(slType, "getPlot");
        getLevel = findMethod(slType, "getLevel");
        isRemovedMethod = findMethod(slType, "isRemoved");

        // A real plot and pose are fetched because their classes are only known from instances; a
        // null plot or pose throws here.
        Object plot = getPlot.invoke(subLevel);
        Class<?> plotType = plot.getClass();
        getCenterBlock = findMethod(plotType, "getCenterBlock");
        getLoadedChunks = findMethod(plotType, "getLoadedChunks");

        Object pose = logicalPose.invoke(subLevel);
        Class<?> poseType = pose.getClass();
        transformPosition = findMethod(poseType, "transformPosition", Vec3.class);
        poseOrientation = findMethod(poseType, "orientation");

        // bind chunk methods if the sub-level already has loaded chunks
        @SuppressWarnings("unchecked")
        Collection<Object> chunks = (Collection<Object>) getLoadedChunks.invoke(plot);
        // One chunk is enough as a class template. The loop with break copes with an empty
        // collection, and in that case getPlotBounds or collectBlocks bind the chunk methods
        // later.
        for (Object chunk : chunks) {
            bindChunkMethods(chunk);
            break;
        }

        // RigidBodyHandle.of is looked up with the sub-level's runtime class as its exact
        // parameter type. If that fails, it is logged at debug and teleportSubLevelTo returns
        // false.
        if (rigidBodyHandleOf == null) {
            try {
                Class<?> rhClass = Class.forName("dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle");
                rigidBodyHandleOf = rhClass.getMethod("of", slType);
            } catch (Exception e) {
                LOGGER.debug("RigidBodyHandle.of not found, teleport unavailable", e);
            }
        }
        LOGGER.info("CoreProtectNeo: Sable SubLevel methods bound (lazy)");
    }

    private static void bindChunkMethods(Object chunk) throws ReflectiveOperationException {
        // Binds once; later chunks are assumed to share the first chunk's class.
        if (chunkGetPos != null) {
            return;
        }
        Class<?> ct = chunk.getClass();
        chunkGetPos = findMethod(ct, "getPos");
        chunkGetBoundingBox = findMethod(ct, "getBoundingBox");

        // The bounding-box accessors are bound from this instance only when it is non-null;
        // callers check bboxMinX before using them.
        Object bounds = chunkGetBoundingBox.invoke(chunk);
        if (bounds != null) {
            Class<?> bt = bounds.getClass();
            bboxMinX = findMethod(bt, "minX");
            bboxMaxX = findMethod(bt, "maxX");
            bboxMinY = findMethod(bt, "minY");
            bboxMaxY = findMethod(bt, "maxY");
            bboxMinZ = findMethod(bt, "minZ");
            bboxMaxZ = findMethod(bt, "maxZ");
        }
    }

    private static void bindTeleportReflection() {
        try {
            Class<?> rhClass = Class.forName("dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle");
            // Parameter types are loaded by name, so no JOML type appears in this class's
            // signatures.
            rigidBodyTeleport = rhClass.getMethod("teleport", Class.forName("org.joml.Vector3dc"), Class.forName("org.joml.Quaterniondc"));
            Class<?> jomlConv = Class.forName("dev.ryanhcode.sable.companion.math.JOMLConversion");
            // toJOML takes a Minecraft Position, which Vec3 implements, and returns the vector
            // that teleport is called with.
            jomlFromVec3 = jomlConv.getMethod("toJOML", Position.class);
            teleportAvailable = true;
        } catch (Exception e) {
            teleportAvailable = false;
            LOGGER.debug("Sable teleport API unavailable (coords/list still work)", e);
        }
    }

    /**
     * Walks from type up through its superclasses with getDeclaredMethod, so non-public and
     * inherited declarations are found; interfaces are not searched. For example, a method
     * declared only on the parent class is found on the second pass of the loop.
     */
    private static Method findMethod(Class<?> type, String name, Class<?>... params) throws ReflectiveOperationException {
        Class<?> c = type;
        while (c != null) {
            try {
                return c.getDeclaredMethod(name, params);
            } catch (NoSuchMethodException ignored) {
                c = c.getSuperclass();
            }
        }
        // Reports the starting type; after Object, c has become null.
        throw new NoSuchMethodException(name + " not found in " + type.getName());
    }

    @Nullable
    private static Object getContainerSilent(ServerLevel level) {
        // Null until bindAll has bound the getter.
        if (plotContainerGetter == null) {
            return null;
        }
        try {
            // Any invocation failure is logged at debug and reported as no container, so callers
            // return empty instead of throwing.
            return plotContainerGetter.invoke(level);
        } catch (Exception e) {
            LOGGER.debug("Sable plot container not yet ready for {}", level.dimension().location());
            return null;
        }
    }

    @Nullable
    private static Object getContainer(ServerLevel level) {
        return getContainerSilent(level);
    }

    /** Ensure sub-level method reflection is bound (lazy). */
    private static void ensureSubLevelMethods(Object subLevel) throws ReflectiveOperationException {
        // Binds only while the group marker is unset. Each public path that reads sub-level
        // accessors calls this first.
        if (getPlot == null) {
            bindSubLevelMethods(subLevel);
        }
    }

    /**
     * Snapshot of one sub-level. center is the plot's center block transformed into world
     * coordinates, and blocks holds at most 2000 non-air samples from collectBlocks.
     */
    public record PhysicsObject(
            UUID uuid,
            String displayName,
            String levelName,
            Vec3 center,
            List<BlockSample> blocks
    ) {}

    /**
     * plotPos is the block's position in the sub-level's own Level, and globalPos is its center
     * after the pose transform.
     */
    public record BlockSample(BlockPos plotPos, BlockState state, Vec3 globalPos) {}

    /**
     * Inclusive block bounds in plot coordinates, as computed by getPlotBounds.
     */
    public record PlotBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {}

    public static List<PhysicsObject> listPhysicsObjects(ServerLevel level) {
        List<PhysicsObject> result = new ArrayList<>();
        // Returns the empty mutable list when Sable is unavailable or no container can be
        // obtained. A failure part way through keeps the objects already added.
        if (!ensureInitialized(level)) {
            return result;
        }
        try {
            Object container = getContainer(level);
            if (container == null || containerGetAllSubLevels == null) {
                return result;
            }
            @SuppressWarnings("unchecked")
            List<Object> subLevels = (List<Object>) containerGetAllSubLevels.invoke(container);
            String levelName = level.dimension().location().toString();
            for (Object sl : subLevels) {
                // A sub-level whose conversion throws is dropped on its own, so one bad sub-level
                // does not hide the rest.
                toPhysicsObject(sl, levelName).ifPresent(result::add);
            }
        } catch (Exception e) {
            LOGGER.debug("Failed to list Sable physics objects", e);
        }
        return result;
    }

    /** Sub-level UUID occupying {@code pos}, if any. */
    public static Optional<UUID> getSubLevelUuidAt(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel sl) || !ensureInitialized(sl)) {
            return Optional.empty();
        }
        try {
            // The Level and BlockPos go in as they are, matching the (Level, Vec3i) signature
            // bound earlier, since BlockPos is a Vec3i.
            Object subLevel = helperGetContaining.invoke(sableHelper, level, pos);
            if (subLevel == null) {
                return Optional.empty();
            }
            // The first sub-level seen here may become the template for all sub-level methods.
            ensureSubLevelMethods(subLevel);
            return Optional.of((UUID) getUniqueId.invoke(subLevel));
        } catch (Exception e) {
            // Any reflection failure, including a result that is not a UUID, is reported as no
            // sub-level.
            return Optional.empty();
        }
    }

    /** Sub-level UUID tracking {@code entity}, if any. */
    public static Optional<UUID> getTrackingSubLevelUuid(Entity entity) {
        if (!(entity.level() instanceof ServerLevel sl) || !ensureInitialized(sl)) {
            return Optional.empty();
        }
        try {
            // Asks Sable's helper which sub-level tracks the entity; binding was checked against
            // the entity's own ServerLevel.
            Object subLevel = getTrackingSubLevel.invoke(sableHelper, entity);
            if (subLevel == null) {
                return Optional.empty();
            }
            ensureSubLevelMethods(subLevel);
            return Optional.of((UUID) getUniqueId.invoke(subLevel));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public static boolean isLiveSubLevel(ServerLevel level, UUID uuid) {
        return getLiveSubLevel(level, uuid).isPresent();
    }

    /**
     * Linear scan over the container's sub-levels comparing UUIDs, so each call costs time in
     * proportion to the number of sub-levels in the level.
     */
    public static Optional<Object> getLiveSubLevel(ServerLevel level, UUID uuid) {
        if (!ensureInitialized(level)) {
            return Optional.empty();
        }
        try {
            Object container = getContainer(level);
            if (container == null || containerGetAllSubLevels == null) {
                return Optional.empty();
            }
            @SuppressWarnings("unchecked")
            List<Object> subLevels = (List<Object>) containerGetAllSubLevels.invoke(container);
            for (Object sl : subLevels) {
                ensureSubLevelMethods(sl);
                if (!uuid.equals(getUniqueId.invoke(sl))) {
                    continue;
                }
                // A matching but removed sub-level ends the search with empty rather than scanning
                // on.
                if ((Boolean) isRemovedMethod.invoke(sl)) {
                    return Optional.empty();
                }
                return Optional.of(sl);
            }
        } catch (Exception ignored) {
        }
        return Optional.empty();
    }

    /**
     * Teleports a live sub-level to {@code globalPosition}, keeping its current orientation
     * (Sable rigid-body teleport).
     */
    public static boolean teleportSubLevelTo(ServerLevel level, UUID uuid, Vec3 globalPosition) {
        // Needs a prior successful bind, because this check does not bind anything itself.
        if (!isTeleportAvailable()) {
            return false;
        }
        try {
            Object sl = getLiveSubLevel(level, uuid).orElse(null);
            if (sl == null) {
                return false;
            }
            ensureSubLevelMethods(sl);
            // Still null if RigidBodyHandle.of could not be bound for this sub-level class.
            if (rigidBodyHandleOf == null) {
                return false;
            }
            Object handle = rigidBodyHandleOf.invoke(null, sl);
            if (handle == null) {
                return false;
            }

            // The current orientation is read from the logical pose and passed back unchanged, so
            // only the position moves.
            Object pose = logicalPose.invoke(sl);
            Object orientation = poseOrientation.invoke(pose);

            // Static conversion, hence the null receiver, as with RigidBodyHandle.of above.
            Object jomlPos = jomlFromVec3.invoke(null, globalPosition);
            rigidBodyTeleport.invoke(handle, jomlPos, orientation);
            return true;
        } catch (Exception e) {
            LOGGER.warn("Failed to teleport Sable sub-level {}", uuid, e);
            return false;
        }
    }

    public static Optional<PlotBounds> getPlotBounds(ServerLevel level, UUID uuid) {
        if (!ensureInitialized(level)) {
            return Optional.empty();
        }
        try {
            Object sl = getLiveSubLevel(level, uuid).orElse(null);
            if (sl == null) {
                return Optional.empty();
            }
            // The sub-level accessors are already bound by getLiveSubLevel when it returns a
            // value; this call keeps the precondition explicit.
            ensureSubLevelMethods(sl);
            Object plot = getPlot.invoke(sl);

            @SuppressWarnings("unchecked")
            Collection<Object> chunks = (Collection<Object>) getLoadedChunks.invoke(plot);

            // Sentinels ensure the first chunk's values always win the min and max; any separates
            // a real result from untouched sentinels.
            int minX = Integer.MAX_VALUE;
            int minY = Integer.MAX_VALUE;
            int minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            int maxZ = Integer.MIN_VALUE;
            boolean any = false;

            for (Object chunk : chunks) {
                // Chunk methods may still be unbound if the template plot had no loaded chunks.
                if (chunkGetPos == null) {
                    bindChunkMethods(chunk);
                }
                if (chunkGetBoundingBox == null) {
                    continue;
                }
                Object localBounds = chunkGetBoundingBox.invoke(chunk);
                if (localBounds == null || localBounds.equals(emptyBoundingBox)) {
                    continue;
                }
                if (bboxMinX == null) {
                    continue;
                }
                // Bounds are chunk-local in X and Z, so the chunk's minimum block coordinate is
                // added, while Y is used as is. Example: chunk (2, -1) has minimum block X 32 and
                // Z -16, so local X 0..15 becomes 32..47 and local Z 3..5 becomes -13..-11.
                Object chunkPos = chunkGetPos.invoke(chunk);
                int chunkMinX = ((ChunkPos) chunkPos).getMinBlockX();
                int chunkMinZ = ((ChunkPos) chunkPos).getMinBlockZ();

                int lMinX = (int) bboxMinX.invoke(localBounds);
                int lMaxX = (int) bboxMaxX.invoke(localBounds);
                int lMinY = (int) bboxMinY.invoke(localBounds);
                int lMaxY = (int) bboxMaxY.invoke(localBounds);
                int lMinZ = (int) bboxMinZ.invoke(localBounds);
                int lMaxZ = (int) bboxMaxZ.invoke(localBounds);

                minX = Math.min(minX, lMinX + chunkMinX);
                maxX = Math.max(maxX, lMaxX + chunkMinX);
                minY = Math.min(minY, lMinY);
                maxY = Math.max(maxY, lMaxY);
                minZ = Math.min(minZ, lMinZ + chunkMinZ);
                maxZ = Math.max(maxZ, lMaxZ + chunkMinZ);
                any = true;
            }

            // When every chunk is empty, unbound or skipped, the result is empty rather than the
            // sentinel values.
            if (!any) {
                return Optional.empty();
            }
            return Optional.of(new PlotBounds(minX, minY, minZ, maxX, maxY, maxZ));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /** UUIDs of every live Sable sub-level across all dimensions. */
    public static Set<UUID> collectLiveSubLevelUuids(MinecraftServer server) {
        // A null server yields an empty set. Otherwise each level runs its own ensureInitialized,
        // so whichever level is visited first can serve as the probe.
        Set<UUID> live = new HashSet<>();
        if (server == null) {
            return live;
        }
        for (ServerLevel level : server.getAllLevels()) {
            for (PhysicsObject obj : listPhysicsObjects(level)) {
                // Only sub-levels that listPhysicsObjects converts successfully contribute a UUID.
                live.add(obj.uuid());
            }
        }
        return live;
    }

    private static Optional<PhysicsObject> toPhysicsObject(Object sl, String levelName) {
        try {
            ensureSubLevelMethods(sl);
            UUID uuid = (UUID) getUniqueId.invoke(sl);
            String name = (String) getName.invoke(sl);
            Object plot = getPlot.invoke(sl);
            Object pose = logicalPose.invoke(sl);
            // Plot blocks are read from the sub-level's own Level, not from the dimension being
            // listed.
            Level slLevel = (Level) getLevel.invoke(sl);

            BlockPos center = (BlockPos) getCenterBlock.invoke(plot);
            // The center block is moved to its block center and transformed by the pose into world
            // space.
            Vec3 globalCenter = (Vec3) transformPosition.invoke(pose, Vec3.atCenterOf(center));

            List<BlockSample> blocks = collectBlocks(slLevel, plot, pose);
            // Without a name, the display name is the first eight characters of the UUID string,
            // which is the group before the first dash.
            return Optional.of(new PhysicsObject(
                    uuid,
                    name != null ? name : uuid.toString().substring(0, 8),
                    levelName,
                    globalCenter,
                    blocks
            ));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    /**
     * Scans each chunk's inclusive local bounding box, offset into plot coordinates as in
     * getPlotBounds. It reads block states from the sub-level's level and keeps each non-air block
     * with its pose-transformed world center.
     */
    @SuppressWarnings("unchecked")
    private static List<BlockSample> collectBlocks(Level level, Object plot, Object pose) throws Exception {
        List<BlockSample> samples = new ArrayList<>();
        Collection<Object> chunks = (Collection<Object>) getLoadedChunks.invoke(plot);
        for (Object chunk : chunks) {
            if (chunkGetPos == null) {
                bindChunkMethods(chunk);
            }
            if (chunkGetBoundingBox == null) {
                continue;
            }
            Object localBounds = chunkGetBoundingBox.invoke(chunk);
            if (localBounds == null || localBounds.equals(emptyBoundingBox)) {
                continue;
            }
            if (bboxMinX == null) {
                continue;
            }
            Object chunkPos = chunkGetPos.invoke(chunk);
            int chunkMinX = ((ChunkPos) chunkPos).getMinBlockX();
            int chunkMinZ = ((ChunkPos) chunkPos).getMinBlockZ();

            int minX = (int) bboxMinX.invoke(localBounds);
            int maxX = (int) bboxMaxX.invoke(localBounds);
            int minY = (int) bboxMinY.invoke(localBounds);
            int maxY = (int) bboxMaxY.invoke(localBounds);
            int minZ = (int) bboxMinZ.invoke(localBounds);
            int maxZ = (int) bboxMaxZ.invoke(localBounds);

            // Inclusive loops over x, then y, then z. A 2 by 3 by 4 box visits 24 positions, each
            // costing a block-state read, plus a reflective transform for each non-air block.
            for (int x = minX; x <= maxX; x++) {
                for (int y = minY; y <= maxY; y++) {
                    for (int z = minZ; z <= maxZ; z++) {
                        BlockPos plotPos = new BlockPos(x + chunkMinX, y, z + chunkMinZ);
                        BlockState state = level.getBlockState(plotPos);
                        if (state.isAir()) {
                            continue;
                        }
                        Vec3 global = (Vec3) transformPosition.invoke(pose, Vec3.atCenterOf(plotPos));
                        samples.add(new BlockSample(plotPos, state, global));
                        // Stops at 2000 samples, even in the middle of a chunk, so the list is a
                        // prefix in chunk order and then x, y, z order, not a full copy.
                        if (samples.size() >= 2000) {
                            return samples;
                        }
                    }
                }
            }
        }
        return samples;
    }
}
