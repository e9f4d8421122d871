/*
 * Records a server's activity log in a relational database using SQLite-style SQL and reads it
 * back. It covers block changes, container item changes, per-slot player storage changes, full
 * storage snapshots, entity actions, and tracking rows for Sable sub-levels. The logging methods
 * take the event time on the calling thread and hand a task to the WriteQueue; each task inserts
 * the user, level and material lookup rows it needs, then inserts the log row, using subselects
 * that turn those names into ids. Read methods open their own connection through DatabaseManager,
 * join the lookup tables back to names and map rows into history records. createTables needs to
 * have run before any queued write or query; item components are stored as compressed NBT made by
 * serializeComponents and read back by deserializeComponents, both through the server's registry
 * access.
 */
package MelnoVik.coreprotectneo.database;

import MelnoVik.coreprotectneo.model.BlockAction;
import MelnoVik.coreprotectneo.model.ContainerItemAction;
import MelnoVik.coreprotectneo.model.PlayerStorageType;
import MelnoVik.coreprotectneo.model.SimpleItemStack;
import MelnoVik.coreprotectneo.model.history.BlockLogEntry;
import MelnoVik.coreprotectneo.model.history.ContainerLogEntry;
import MelnoVik.coreprotectneo.model.history.EntityLogEntry;
import MelnoVik.coreprotectneo.model.history.PlayerInventoryLogEntry;
import MelnoVik.coreprotectneo.model.history.PlayerStorageSnapshotData;
import MelnoVik.coreprotectneo.model.history.SableControlLogEntry;
import MelnoVik.coreprotectneo.model.history.SableObjectEntry;
import MelnoVik.coreprotectneo.util.RegistryUtil;

import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;

import org.slf4j.Logger;

/**
 * Typed repository methods for reading and writing log data.
 */
public class LogRepository {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Row cap for inspection lookups. Each single-position query asks the database for at most
     * this many rows, the multi-position container box query caps its whole result at it, and
     * getBlockHistoryForPositions trims its merged list to it.
     */
    public static final int INSPECT_HISTORY_LIMIT = 500;

    /**
     * Deferred writer. The logging, snapshot and upsert methods wrap their SQL in a task passed to
     * add, and the queue supplies the connection when the task runs. Purge, prune and the
     * connection-taking setMetadataLong work on a connection the caller provides instead.
     */
    private final WriteQueue writeQueue;
    /**
     * Source of registry access for encoding item components before queueing, and for decoding
     * them when snapshot rows are rebuilt into stacks.
     */
    private final MinecraftServer server;

    /**
     * Both dependencies are kept as given; no connection is opened and no table is touched until
     * createTables or a queued task runs.
     */
    public LogRepository(WriteQueue writeQueue, MinecraftServer server) {
        this.writeQueue = writeQueue;
        this.server = server;
    }

    /**
     * Every statement uses IF NOT EXISTS, so running this on each start leaves existing tables and
     * data alone. migrateSchema then adds columns that an existing table may lack. Log tables
     * store integer ids from the users, levels and materials lookup tables rather than repeated
     * strings, and every log read joins those tables back to names.
     */
    public void createTables(DatabaseConnection connection) throws Exception {
        // One row per player UUID. The UNIQUE uuid is what lets ensureUser insert once and later
        // only rename.
        connection.execute("""
                CREATE TABLE IF NOT EXISTS users (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    uuid TEXT NOT NULL UNIQUE,
                    name TEXT NOT NULL
                );
                """);

        // Dimension or level names, deduplicated by the UNIQUE constraint that ensureLevel relies
        // on.
        connection.execute("""
                CREATE TABLE IF NOT EXISTS levels (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    name TEXT NOT NULL UNIQUE
                );
                """);

        // Block and item ids such as "minecraft:air", shared by the blocks, containers,
        // player_inventory and snapshot tables through their type column.
        connection.execute("""
                CREATE TABLE IF NOT EXISTS materials (
                    id INTEGER PRIMARY KEY AUTOINCREMENT,
                    name TEXT NOT NULL UNIQUE
                );
                """);

        // block_state_id defaults to -1, which is the value existing rows receive when
        // migrateSchema adds the column. action holds BlockAction.getId(), and BlockAction.fromId
        // reads it back.
        connection.execute("""
                CREATE TABLE IF NOT EXISTS blocks (
                    time INTEGER NOT NULL,
                    user INTEGER NOT NULL,
                    level INTEGER NOT NULL,
                    x INTEGER NOT NULL,
                    y INTEGER NOT NULL,
                    z INTEGER NOT NULL,
                    type INTEGER NOT NULL,
                    block_state_id INTEGER NOT NULL DEFAULT -1,
                    action INTEGER NOT NULL,
                    FOREIGN KEY(user) REFERENCES users(id),
                    FOREIGN KEY(level) REFERENCES levels(id),
                    FOREIGN KEY(type) REFERENCES materials(id)
                );
                """);

        // data holds compressed NBT of item components, or NULL when the stack has none. A slot of
        // -1 matches ContainerLogEntry.NO_SLOT, which marks rows written from a container diff.
        connection.execute("""
                CREATE TABLE IF NOT EXISTS containers (
                    time INTEGER NOT NULL,
                    user INTEGER NOT NULL,
                    level INTEGER NOT NULL,
                    x INTEGER NOT NULL,
                    y INTEGER NOT NULL,
                    z INTEGER NOT NULL,
                    type INTEGER NOT NULL,
                    data BLOB,
                    amount INTEGER NOT NULL,
                    action INTEGER NOT NULL,
                    slot INTEGER NOT NULL DEFAULT -1,
                    FOREIGN KEY(user) REFERENCES users(id),
                    FOREIGN KEY(level) REFERENCES levels(id),
                    FOREIGN KEY(type) REFERENCES materials(id)
                );
                """);

        // Per-slot ADDED or REMOVED events for a player's own storage, set apart from each other
        // by storage_type (PlayerStorageType.getId()). Full-state copies go in
        // player_storage_snapshots instead.
        connection.execute("""
                CREATE TABLE IF NOT EXISTS player_inventory (
                    time INTEGER NOT NULL,
                    user INTEGER NOT NULL,
                    storage_type INTEGER NOT NULL DEFAULT 0,
                    slot INTEGER NOT NULL,
                    type INTEGER NOT NULL,
                    data BLOB,
                    amount INTEGER NOT NULL,
                    action INTEGER NOT NULL,
                    FOREIGN KEY(user) REFERENCES users(id),
                    FOREIGN KEY(type) REFERENCES materials(id)
                );
                """);

        // Entity rows keep entity_type, target_type, action and details as free text, so no
        // materials row is needed. target_type and details may be NULL.
        connection.execute("""
                CREATE TABLE IF NOT EXISTS entity_actions (
                    time INTEGER NOT NULL,
                    user INTEGER NOT NULL,
                    level INTEGER NOT NULL,
                    x INTEGER NOT NULL,
                    y INTEGER NOT NULL,
                    z INTEGER NOT NULL,
                    entity_type TEXT NOT NULL,
                    target_type TEXT,
                    action TEXT NOT NULL,
                    details TEXT,
                    FOREIGN KEY(user) REFERENCES users(id),
                    FOREIGN KEY(level) REFERENCES levels(id)
                );
                """);

        // One snapshot is every row that shares (user, storage_type, snapshot_time). An empty
        // snapshot is a single row with slot -1 and amount 0.
        connection.execute("""
                CREATE TABLE IF NOT EXISTS player_storage_snapshots (
                    snapshot_time INTEGER NOT NULL,
                    user INTEGER NOT NULL,
                    storage_type INTEGER NOT NULL,
                    slot INTEGER NOT NULL,
                    type INTEGER NOT NULL,
                    data BLOB,
                    amount INTEGER NOT NULL,
                    FOREIGN KEY(user) REFERENCES users(id),
                    FOREIGN KEY(type) REFERENCES materials(id)
                );
                """);

        // The position indexes lead with the level, x, y, z columns that the history lookups
        // filter on, and end with time descending to match their newest-first ordering.
        // idx_pss_lookup lines up with the user, storage type and time filter of the at-or-before
        // snapshot search.
        connection.execute("CREATE INDEX IF NOT EXISTS idx_blocks_pos ON blocks(level, x, y, z, time DESC);");
        connection.execute("CREATE INDEX IF NOT EXISTS idx_containers_pos ON containers(level, x, y, z, time DESC);");
        connection.execute("CREATE INDEX IF NOT EXISTS idx_player_inventory_user ON player_inventory(user, slot, time DESC);");
        connection.execute("CREATE INDEX IF NOT EXISTS idx_entity_actions_pos ON entity_actions(level, x, y, z, time DESC);");
        connection.execute("CREATE INDEX IF NOT EXISTS idx_pss_lookup ON player_storage_snapshots(user, storage_type, snapshot_time DESC);");

        // One row per sub-level, keyed by its UUID and overwritten in place by upsertSableObject.
        // player_index numbers an owner's objects from 1. last_seen is the time of the latest
        // upsert and is used both for ordering and for purging.
        connection.execute("""
                CREATE TABLE IF NOT EXISTS sable_objects (
                    sublevel_uuid TEXT PRIMARY KEY,
                    level_name TEXT NOT NULL,
                    display_name TEXT,
                    primary_owner TEXT NOT NULL,
                    owner_blocks INTEGER NOT NULL DEFAULT 0,
                    total_blocks INTEGER NOT NULL DEFAULT 0,
                    center_x REAL NOT NULL,
                    center_y REAL NOT NULL,
                    center_z REAL NOT NULL,
                    player_index INTEGER NOT NULL DEFAULT 0,
                    last_seen INTEGER NOT NULL
                );
                """);

        // Sub-levels are referenced only by UUID text, with no foreign key, so control rows
        // outlive the matching sable_objects row; getSableControlHistory fills in placeholders for
        // such rows.
        connection.execute("""
                CREATE TABLE IF NOT EXISTS sable_controls (
                    time INTEGER NOT NULL,
                    user INTEGER NOT NULL,
                    sublevel_uuid TEXT NOT NULL,
                    action TEXT NOT NULL,
                    FOREIGN KEY(user) REFERENCES users(id)
                );
                """);

        // The owner index serves the count in upsertSableObject and the per-owner listing. The
        // time index serves the newest-first control history.
        connection.execute("CREATE INDEX IF NOT EXISTS idx_sable_objects_owner ON sable_objects(primary_owner, player_index);");
        connection.execute("CREATE INDEX IF NOT EXISTS idx_sable_controls_time ON sable_controls(time DESC);");

        // String key-value store used by getMetadataLong and setMetadataLong. purgeOlderThan never
        // deletes from it.
        connection.execute("""
                CREATE TABLE IF NOT EXISTS metadata (
                    key TEXT PRIMARY KEY,
                    value TEXT NOT NULL
                );
                """);

        // Runs after the CREATE statements, so every ALTER targets a table that already exists.
        migrateSchema(connection);
    }

    /**
     * Each ALTER TABLE fails when the column is already present, which is the case for tables
     * created by the statements above. The exception is swallowed so startup continues. Each step
     * has its own try, so one failure does not skip the steps after it. The last CREATE TABLE IF
     * NOT EXISTS does nothing when createTables already made that table.
     */
    private void migrateSchema(DatabaseConnection connection) {
        try {
            connection.execute("ALTER TABLE containers ADD COLUMN slot INTEGER NOT NULL DEFAULT -1");
        } catch (Exception ignored) {
        }
        try {
            connection.execute("ALTER TABLE blocks ADD COLUMN block_state_id INTEGER NOT NULL DEFAULT -1");
        } catch (Exception ignored) {
        }
        try {
            connection.execute("ALTER TABLE player_inventory ADD COLUMN storage_type INTEGER NOT NULL DEFAULT 0");
        } catch (Exception ignored) {
        }
        try {
            connection.execute("""
                    CREATE TABLE IF NOT EXISTS player_storage_snapshots (
                        snapshot_time INTEGER NOT NULL,
                        user INTEGER NOT NULL,
                        storage_type INTEGER NOT NULL,
                        slot INTEGER NOT NULL,
                        type INTEGER NOT NULL,
                        data BLOB,
                        amount INTEGER NOT NULL,
                        FOREIGN KEY(user) REFERENCES users(id),
                        FOREIGN KEY(type) REFERENCES materials(id)
                    );
                    """);
        } catch (Exception ignored) {
        }
    }

    /**
     * Queues a block change entry for async writing.
     */
    public void logBlock(UUID playerUuid, String playerName, String levelName, int x, int y, int z,
                         String materialId, int blockStateId, BlockAction action) {
        // The timestamp is taken now, on the calling thread, so the row records when the change
        // was reported rather than when the queue gets to it.
        long time = System.currentTimeMillis();
        // Everything the task uses is captured from the parameters, so the row content is fixed at
        // call time.
        writeQueue.add(connection -> {
            // The three ensure calls must come before the insert. The subselects below return NULL
            // for a name that has no lookup row, and the NOT NULL user, level and type columns
            // would reject that NULL.
            ensureUser(connection, playerUuid, playerName);
            ensureLevel(connection, levelName);
            ensureMaterial(connection, materialId);

            try (PreparedStatement statement = connection.prepare("""
                    INSERT INTO blocks(time, user, level, x, y, z, type, block_state_id, action)
                    VALUES(?, (SELECT id FROM users WHERE uuid = ?), (SELECT id FROM levels WHERE name = ?),
                           ?, ?, ?, (SELECT id FROM materials WHERE name = ?), ?, ?)
                    """)) {
                // Placeholders bind in the column order of the INSERT list, from time in position
                // 1 to action in position 9.
                statement.setLong(1, time);
                statement.setString(2, playerUuid.toString());
                statement.setString(3, levelName);
                statement.setInt(4, x);
                statement.setInt(5, y);
                statement.setInt(6, z);
                statement.setString(7, materialId);
                statement.setInt(8, blockStateId);
                statement.setInt(9, action.getId());
                statement.executeUpdate();
            }
        });
    }

    /**
     * Queues a single container slot change for async writing.
     */
    public void logContainerSlotChange(UUID playerUuid, String playerName, String levelName,
                                       int x, int y, int z, int slot,
                                       SimpleItemStack stack, ContainerItemAction action) {
        // Goes through the shared container writer with the caller's real slot index instead of
        // NO_SLOT, so a restore can put the stack back in the same slot.
        long time = System.currentTimeMillis();
        queueContainerEntry(time, playerUuid, playerName, levelName, x, y, z, slot, stack, action);
    }

    /**
     * Queues a player storage slot change for live tracking.
     * Each non-empty stack is tagged with the given {@link PlayerStorageType}.
     *
     * @param playerUuid  the player UUID
     * @param playerName  the player name
     * @param storageType which storage area the slot belongs to
     * @param slot        the slot index within that storage
     * @param stack       the stack in that slot
     * @param action      ADDED or REMOVED
     */
    public void logPlayerStorageSlot(UUID playerUuid, String playerName,
                                     PlayerStorageType storageType, int slot,
                                     SimpleItemStack stack, ContainerItemAction action) {
        // The time is taken before the empty check. An empty stack still queues nothing.
        long time = System.currentTimeMillis();

        if (stack.isEmpty()) {
            return;
        }

        // The item id and component bytes are computed here, before queueing, using the server's
        // registry access. The stack's count is read later, inside the task.
        String itemId = RegistryUtil.itemId(stack.getItem());
        byte[] data = serializeComponents(stack.getComponents());

        // Only the user and material lookups are needed, because player_inventory has no level
        // column.
        writeQueue.add(connection -> {
            ensureUser(connection, playerUuid, playerName);
            ensureMaterial(connection, itemId);

            try (PreparedStatement statement = connection.prepare("""
                    INSERT INTO player_inventory(time, user, storage_type, slot, type, data, amount, action)
                    VALUES(?, (SELECT id FROM users WHERE uuid = ?), ?, ?,
                           (SELECT id FROM materials WHERE name = ?), ?, ?, ?)
                    """)) {
                statement.setLong(1, time);
                statement.setString(2, playerUuid.toString());
                statement.setInt(3, storageType.getId());
                statement.setInt(4, slot);
                statement.setString(5, itemId);
                // A stack without components is stored as SQL NULL, which deserializeComponents
                // turns back into DataComponentPatch.EMPTY.
                if (data == null) {
                    statement.setNull(6, java.sql.Types.BLOB);
                } else {
                    statement.setBytes(6, data);
                }
                // getCount is called when the queued task runs, not when this method was called.
                statement.setInt(7, stack.getCount());
                statement.setInt(8, action.getId());
                statement.executeUpdate();
            }
        });
    }

    /**
     * Queues a single player inventory slot change for live tracking.
     */
    public void logPlayerInventorySlot(UUID playerUuid, String playerName, int slot,
                                       SimpleItemStack stack, ContainerItemAction action) {
        // Same as logPlayerStorageSlot with the storage area fixed to INVENTORY.
        logPlayerStorageSlot(playerUuid, playerName, PlayerStorageType.INVENTORY, slot, stack, action);
    }

    /**
     * Queues container changes from a detected diff for async writing.
     */
    public void logContainerChanges(UUID playerUuid, String playerName, String levelName,
                                    int x, int y, int z,
                                    List<SimpleItemStack> removed, List<SimpleItemStack> added) {
        // One timestamp covers the whole diff, so its rows sort together in time-ordered reads.
        // Removed stacks are queued before added ones, and each stack becomes its own queued task.
        long time = System.currentTimeMillis();
        // removed items represent losses from the container
        for (SimpleItemStack stack : removed) {
            // NO_SLOT marks a diff entry not tied to a slot, the same value as the column default.
            queueContainerEntry(time, playerUuid, playerName, levelName, x, y, z, ContainerLogEntry.NO_SLOT, stack, ContainerItemAction.REMOVED);
        }
        // added items represent gains to the container
        for (SimpleItemStack stack : added) {
            queueContainerEntry(time, playerUuid, playerName, levelName, x, y, z, ContainerLogEntry.NO_SLOT, stack, ContainerItemAction.ADDED);
        }
    }

    /**
     * Shared writer for container rows; slot is either a real slot index or NO_SLOT. Empty stacks
     * return without queueing anything. The item id and component bytes are computed before
     * queueing, while the count is read when the task runs.
     */
    private void queueContainerEntry(long time, UUID playerUuid, String playerName, String levelName,
                                     int x, int y, int z, int slot,
                                     SimpleItemStack stack, ContainerItemAction action) {
        if (stack.isEmpty()) {
            return;
        }

        String itemId = RegistryUtil.itemId(stack.getItem());
        byte[] data = serializeComponents(stack.getComponents());

        // ensureLevel is needed here as well, because containers.level is NOT NULL and is filled
        // by the levels subselect.
        writeQueue.add(connection -> {
            ensureUser(connection, playerUuid, playerName);
            ensureLevel(connection, levelName);
            ensureMaterial(connection, itemId);

            try (PreparedStatement statement = connection.prepare("""
                    INSERT INTO containers(time, user, level, x, y, z, type, data, amount, action, slot)
                    VALUES(?, (SELECT id FROM users WHERE uuid = ?), (SELECT id FROM levels WHERE name = ?),
                           ?, ?, ?, (SELECT id FROM materials WHERE name = ?), ?, ?, ?, ?)
                    """)) {
                statement.setLong(1, time);
                statement.setString(2, playerUuid.toString());
                statement.setString(3, levelName);
                statement.setInt(4, x);
                statement.setInt(5, y);
                statement.setInt(6, z);
                statement.setString(7, itemId);
                // A null component blob is bound as a typed SQL NULL in the data column.
                if (data == null) {
                    statement.setNull(8, java.sql.Types.BLOB);
                } else {
                    statement.setBytes(8, data);
                }
                statement.setInt(9, stack.getCount());
                statement.setInt(10, action.getId());
                // slot is the eleventh and last placeholder, matching its place at the end of the
                // column list.
                statement.setInt(11, slot);
                statement.executeUpdate();
            }
        });
    }

    /**
     * Returns recent block history within an axis-aligned region.
     */
    public List<BlockLogEntry> getBlockHistoryInRadius(String levelName, int minX, int minY, int minZ,
                                                             int maxX, int maxY, int maxZ, int limit) throws Exception {
        // Results arrive newest first and are capped by the caller's limit rather than by
        // INSPECT_HISTORY_LIMIT.
        List<BlockLogEntry> entries = new ArrayList<>();

        // Each call opens its own connection and closes it, together with the statement, when the
        // try block ends.
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT b.time, u.name, m.name, b.block_state_id, b.x, b.y, b.z, b.action
                     FROM blocks b
                     INNER JOIN users u ON b.user = u.id
                     INNER JOIN levels l ON b.level = l.id
                     INNER JOIN materials m ON b.type = m.id
                     WHERE l.name = ?
                       AND b.x BETWEEN ? AND ?
                       AND b.y BETWEEN ? AND ?
                       AND b.z BETWEEN ? AND ?
                     ORDER BY b.time DESC
                     LIMIT ?
                     """)) {

            statement.setString(1, levelName);
            // Every bound pair is normalized with min and max, so corners can be given in either
            // order. For example, minX 10 and maxX 4 bind as BETWEEN 4 AND 10, and BETWEEN
            // includes both ends.
            statement.setInt(2, Math.min(minX, maxX));
            statement.setInt(3, Math.max(minX, maxX));
            statement.setInt(4, Math.min(minY, maxY));
            statement.setInt(5, Math.max(minY, maxY));
            statement.setInt(6, Math.min(minZ, maxZ));
            statement.setInt(7, Math.max(minZ, maxZ));
            statement.setInt(8, limit);

            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // Columns map by position: block_state_id is the fourth value, ahead of the
                    // coordinates, and the action id becomes a BlockAction through fromId.
                    entries.add(new BlockLogEntry(
                            rs.getLong(1),
                            rs.getString(2),
                            rs.getString(3),
                            rs.getInt(4),
                            rs.getInt(5),
                            rs.getInt(6),
                            rs.getInt(7),
                            BlockAction.fromId(rs.getInt(8))
                    ));
                }
            }
        }

        return entries;
    }

    /**
     * Returns recent container history within an axis-aligned region.
     */
    public List<ContainerLogEntry> getContainerHistoryInRadius(String levelName, int minX, int minY, int minZ,
                                                             int maxX, int maxY, int maxZ, int limit) throws Exception {
        // Same box query as the block version, run on the containers table with amount in the
        // fourth column.
        List<ContainerLogEntry> entries = new ArrayList<>();

        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT c.time, u.name, m.name, c.amount, c.x, c.y, c.z, c.action
                     FROM containers c
                     INNER JOIN users u ON c.user = u.id
                     INNER JOIN levels l ON c.level = l.id
                     INNER JOIN materials m ON c.type = m.id
                     WHERE l.name = ?
                       AND c.x BETWEEN ? AND ?
                       AND c.y BETWEEN ? AND ?
                       AND c.z BETWEEN ? AND ?
                     ORDER BY c.time DESC
                     LIMIT ?
                     """)) {

            statement.setString(1, levelName);
            // The corner normalization is the same as in getBlockHistoryInRadius, so reversed
            // corners select the same box.
            statement.setInt(2, Math.min(minX, maxX));
            statement.setInt(3, Math.max(minX, maxX));
            statement.setInt(4, Math.min(minY, maxY));
            statement.setInt(5, Math.max(minY, maxY));
            statement.setInt(6, Math.min(minZ, maxZ));
            statement.setInt(7, Math.max(minZ, maxZ));
            statement.setInt(8, limit);

            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // Neither component data nor slot is selected, so these entries use the
                    // constructor without them.
                    entries.add(new ContainerLogEntry(
                            rs.getLong(1),
                            rs.getString(2),
                            rs.getString(3),
                            rs.getInt(4),
                            rs.getInt(5),
                            rs.getInt(6),
                            rs.getInt(7),
                            ContainerItemAction.fromId(rs.getInt(8))
                    ));
                }
            }
        }

        return entries;
    }

    /**
     * Queues an entity action entry for async writing.
     */
    public void logEntityAction(UUID playerUuid, String playerName, String levelName,
                                int x, int y, int z, String entityType, String targetType,
                                String action, String details) {
        // The time is taken on the calling thread, as in the other logging methods.
        long time = System.currentTimeMillis();

        // Only the user and level lookups are ensured, because entity rows reference no materials.
        writeQueue.add(connection -> {
            ensureUser(connection, playerUuid, playerName);
            ensureLevel(connection, levelName);

            try (PreparedStatement statement = connection.prepare("""
                    INSERT INTO entity_actions(time, user, level, x, y, z, entity_type, target_type, action, details)
                    VALUES(?, (SELECT id FROM users WHERE uuid = ?), (SELECT id FROM levels WHERE name = ?),
                           ?, ?, ?, ?, ?, ?, ?)
                    """)) {
                statement.setLong(1, time);
                statement.setString(2, playerUuid.toString());
                statement.setString(3, levelName);
                statement.setInt(4, x);
                statement.setInt(5, y);
                statement.setInt(6, z);
                statement.setString(7, entityType);
                // targetType and details may be null; their columns allow NULL, unlike entity_type
                // and action.
                statement.setString(8, targetType);
                statement.setString(9, action);
                statement.setString(10, details);
                statement.executeUpdate();
            }
        });
    }

    /**
     * Returns recent entity actions within an axis-aligned region.
     */
    public List<EntityLogEntry> getEntityHistoryInRadius(String levelName, int minX, int minY, int minZ,
                                                          int maxX, int maxY, int maxZ, int limit) throws Exception {
        // Newest-first entity actions inside an inclusive box whose corners may be given in either
        // order.
        List<EntityLogEntry> entries = new ArrayList<>();

        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT e.time, u.name, e.entity_type, e.target_type, e.action, e.details, e.x, e.y, e.z
                     FROM entity_actions e
                     INNER JOIN users u ON e.user = u.id
                     INNER JOIN levels l ON e.level = l.id
                     WHERE l.name = ?
                       AND e.x BETWEEN ? AND ?
                       AND e.y BETWEEN ? AND ?
                       AND e.z BETWEEN ? AND ?
                     ORDER BY e.time DESC
                     LIMIT ?
                     """)) {

            statement.setString(1, levelName);
            // The same min and max normalization is used as in the block and container box
            // queries.
            statement.setInt(2, Math.min(minX, maxX));
            statement.setInt(3, Math.max(minX, maxX));
            statement.setInt(4, Math.min(minY, maxY));
            statement.setInt(5, Math.max(minY, maxY));
            statement.setInt(6, Math.min(minZ, maxZ));
            statement.setInt(7, Math.max(minZ, maxZ));
            statement.setInt(8, limit);

            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // The SELECT puts coordinates last, so EntityLogEntry receives them after the
                    // details text.
                    entries.add(new EntityLogEntry(
                            rs.getLong(1),
                            rs.getString(2),
                            rs.getString(3),
                            rs.getString(4),
                            rs.getString(5),
                            rs.getString(6),
                            rs.getInt(7),
                            rs.getInt(8),
                            rs.getInt(9)
                    ));
                }
            }
        }

        return entries;
    }

    /**
     * Returns recent block history for a selection, capped by {@link #INSPECT_HISTORY_LIMIT}
     * across all rows. Each position is queried separately; for multi-block selections entries
     * that differ only by position are merged into one.
     */
    public List<BlockLogEntry> getBlockHistoryForPositions(String levelName, List<BlockPos> positions) throws Exception {
        // Every position is read with getBlockHistory, so up to INSPECT_HISTORY_LIMIT rows per
        // position are loaded before merging and trimming.
        List<BlockLogEntry> merged = new ArrayList<>();
        // Insertion-ordered set of merge keys. add returns false for a key already present, and
        // that is what drops the duplicate entry.
        Set<String> seen = new LinkedHashSet<>();
        boolean multiBlock = positions.size() > 1;
        for (BlockPos pos : positions) {
            for (BlockLogEntry entry : getBlockHistory(levelName, pos.getX(), pos.getY(), pos.getZ())) {
                // With several positions, the key leaves out coordinates. Two entries at time 1000
                // by the same player, with the same material and action at (0,64,0) and (1,64,0),
                // share a key, and only the first one read is kept. With one position, the key
                // includes coordinates, so only fully identical rows collapse.
                String key = multiBlock
                        ? entry.time() + "|" + entry.playerName() + "|" + entry.materialId() + "|" + entry.action()
                        : entry.time() + "|" + entry.playerName() + "|" + entry.materialId()
                                + "|" + entry.x() + "|" + entry.y() + "|" + entry.z() + "|" + entry.action();
                if (seen.add(key)) {
                    merged.add(entry);
                }
            }
        }
        // Per-position lists are each newest first, but their concatenation is not. Sorting by
        // time descending interleaves them before the trim.
        merged.sort((a, b) -> Long.compare(b.time(), a.time()));
        // The trim happens after sorting, so the newest INSPECT_HISTORY_LIMIT merged entries are
        // kept.
        return trimToInspectLimit(merged);
    }

    /**
     * Returns the list itself when it is within the cap. Otherwise it returns a subList view of
     * the first INSPECT_HISTORY_LIMIT entries, which shares storage with the input list.
     */
    private static <T> List<T> trimToInspectLimit(List<T> entries) {
        if (entries.size() <= INSPECT_HISTORY_LIMIT) {
            return entries;
        }
        return entries.subList(0, INSPECT_HISTORY_LIMIT);
    }

    /**
     * Returns recent block history for a position (newest first), up to {@link #INSPECT_HISTORY_LIMIT}.
     */
    public List<BlockLogEntry> getBlockHistory(String levelName, int x, int y, int z) throws Exception {
        // The level is matched by name through the levels join, so an unknown level name yields an
        // empty list rather than an error.
        List<BlockLogEntry> entries = new ArrayList<>();

        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT b.time, u.name, m.name, b.block_state_id, b.x, b.y, b.z, b.action
                     FROM blocks b
                     INNER JOIN users u ON b.user = u.id
                     INNER JOIN levels l ON b.level = l.id
                     INNER JOIN materials m ON b.type = m.id
                     WHERE l.name = ? AND b.x = ? AND b.y = ? AND b.z = ?
                     ORDER BY b.time DESC
                     LIMIT ?
                     """)) {

            statement.setString(1, levelName);
            statement.setInt(2, x);
            statement.setInt(3, y);
            statement.setInt(4, z);
            // The fixed cap applies to this one position.
            statement.setInt(5, INSPECT_HISTORY_LIMIT);

            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    entries.add(new BlockLogEntry(
                            rs.getLong(1),
                            rs.getString(2),
                            rs.getString(3),
                            rs.getInt(4),
                            rs.getInt(5),
                            rs.getInt(6),
                            rs.getInt(7),
                            BlockAction.fromId(rs.getInt(8))
                    ));
                }
            }
        }

        return entries;
    }

    /**
     * Returns recent container log history for a position (newest first).
     */
    public List<ContainerLogEntry> getContainerHistory(String levelName, int x, int y, int z) throws Exception {
        // These rows carry amount but no component data or slot, which suits display but not
        // restoring.
        List<ContainerLogEntry> entries = new ArrayList<>();

        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT c.time, u.name, m.name, c.amount, c.x, c.y, c.z, c.action
                     FROM containers c
                     INNER JOIN users u ON c.user = u.id
                     INNER JOIN levels l ON c.level = l.id
                     INNER JOIN materials m ON c.type = m.id
                     WHERE l.name = ? AND c.x = ? AND c.y = ? AND c.z = ?
                     ORDER BY c.time DESC
                     LIMIT ?
                     """)) {

            statement.setString(1, levelName);
            statement.setInt(2, x);
            statement.setInt(3, y);
            statement.setInt(4, z);
            statement.setInt(5, INSPECT_HISTORY_LIMIT);

            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    entries.add(new ContainerLogEntry(
                            rs.getLong(1),
                            rs.getString(2),
                            rs.getString(3),
                            rs.getInt(4),
                            rs.getInt(5),
                            rs.getInt(6),
                            rs.getInt(7),
                            ContainerItemAction.fromId(rs.getInt(8))
                    ));
                }
            }
        }

        return entries;
    }

    /**
     * Returns recent container history for one or more positions (newest first), up to
     * {@link #INSPECT_HISTORY_LIMIT} rows across the whole selection.
     */
    public List<ContainerLogEntry> getContainerHistoryForPositions(String levelName, List<BlockPos> positions) throws Exception {
        // An empty selection returns an immutable empty list without opening a connection.
        if (positions.isEmpty()) {
            return List.of();
        }
        // A single position uses the exact-match query.
        if (positions.size() == 1) {
            BlockPos p = positions.getFirst();
            return getContainerHistory(levelName, p.getX(), p.getY(), p.getZ());
        }
        // Several positions are reduced to their bounding box. Positions (0,64,0) and (2,64,0)
        // give x 0..2, y 64..64 and z 0..0, so rows at (1,64,0) are returned as well even though
        // that position was not in the list.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (BlockPos p : positions) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
            maxZ = Math.max(maxZ, p.getZ());
        }
        // The box query caps at INSPECT_HISTORY_LIMIT for the whole box, not per position.
        return getContainerHistory(levelName, minX, minY, minZ, maxX, maxY, maxZ);
    }

    /**
     * Returns recent container history within an inclusive AABB (newest first), up to
     * {@link #INSPECT_HISTORY_LIMIT} rows.
     */
    public List<ContainerLogEntry> getContainerHistory(String levelName, int x1, int y1, int z1, int x2, int y2, int z2) throws Exception {
        // Corners may come in any order, because each axis is normalized with min and max before
        // binding.
        List<ContainerLogEntry> entries = new ArrayList<>();

        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT c.time, u.name, m.name, c.amount, c.x, c.y, c.z, c.action
                     FROM containers c
                     INNER JOIN users u ON c.user = u.id
                     INNER JOIN levels l ON c.level = l.id
                     INNER JOIN materials m ON c.type = m.id
                     WHERE l.name = ?
                       AND c.x BETWEEN ? AND ? AND c.y BETWEEN ? AND ? AND c.z BETWEEN ? AND ?
                     ORDER BY c.time DESC
                     LIMIT ?
                     """)) {
            statement.setString(1, levelName);
            statement.setInt(2, Math.min(x1, x2));
            statement.setInt(3, Math.max(x1, x2));
            statement.setInt(4, Math.min(y1, y2));
            statement.setInt(5, Math.max(y1, y2));
            statement.setInt(6, Math.min(z1, z2));
            statement.setInt(7, Math.max(z1, z2));
            // The cap is fixed at INSPECT_HISTORY_LIMIT; this overload takes no limit parameter.
            statement.setInt(8, INSPECT_HISTORY_LIMIT);

            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    entries.add(new ContainerLogEntry(
                            rs.getLong(1),
                            rs.getString(2),
                            rs.getString(3),
                            rs.getInt(4),
                            rs.getInt(5),
                            rs.getInt(6),
                            rs.getInt(7),
                            ContainerItemAction.fromId(rs.getInt(8))
                    ));
                }
            }
        }

        return entries;
    }

    /**
     * Returns block history for rollback/restore (oldest first).
     */
    public List<BlockLogEntry> getBlockHistoryAscending(String levelName, int x, int y, int z, int limit) throws Exception {
        // Oldest first, so a caller can apply changes in the order they happened. The limit cuts
        // from the oldest end, so rows newer than the first limit rows are left out.
        List<BlockLogEntry> entries = new ArrayList<>();

        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT b.time, u.name, m.name, b.block_state_id, b.x, b.y, b.z, b.action
                     FROM blocks b
                     INNER JOIN users u ON b.user = u.id
                     INNER JOIN levels l ON b.level = l.id
                     INNER JOIN materials m ON b.type = m.id
                     WHERE l.name = ? AND b.x = ? AND b.y = ? AND b.z = ?
                     ORDER BY b.time ASC
                     LIMIT ?
                     """)) {

            statement.setString(1, levelName);
            statement.setInt(2, x);
            statement.setInt(3, y);
            statement.setInt(4, z);
            // The caller's limit applies to this single position.
            statement.setInt(5, limit);

            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    entries.add(new BlockLogEntry(
                            rs.getLong(1),
                            rs.getString(2),
                            rs.getString(3),
                            rs.getInt(4),
                            rs.getInt(5),
                            rs.getInt(6),
                            rs.getInt(7),
                            BlockAction.fromId(rs.getInt(8))
                    ));
                }
            }
        }

        return entries;
    }

    /**
     * Returns container history for rollback/restore (oldest first).
     */
    public List<ContainerLogEntry> getContainerHistoryForPositionsAscending(String levelName, List<BlockPos> positions, int limit) throws Exception {
        // There is no single-position shortcut here; one position gives a one-block box, which
        // selects the same rows.
        if (positions.isEmpty()) {
            return List.of();
        }
        // These bounds are the same bounding box as in getContainerHistoryForPositions, so
        // positions inside the box but not in the list are included too.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (BlockPos p : positions) {
            minX = Math.min(minX, p.getX());
            minY = Math.min(minY, p.getY());
            minZ = Math.min(minZ, p.getZ());
            maxX = Math.max(maxX, p.getX());
            maxY = Math.max(maxY, p.getY());
            maxZ = Math.max(maxZ, p.getZ());
        }
        List<ContainerLogEntry> entries = new ArrayList<>();
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT c.time, u.name, m.name, c.amount, c.x, c.y, c.z, c.action, c.data, c.slot
                     FROM containers c
                     INNER JOIN users u ON c.user = u.id
                     INNER JOIN levels l ON c.level = l.id
                     INNER JOIN materials m ON c.type = m.id
                     WHERE l.name = ?
                       AND c.x BETWEEN ? AND ? AND c.y BETWEEN ? AND ? AND c.z BETWEEN ? AND ?
                     ORDER BY c.time ASC
                     LIMIT ?
                     """)) {
            // The loop above already put the bounds in min and max order, so they bind directly.
            statement.setString(1, levelName);
            statement.setInt(2, minX);
            statement.setInt(3, maxX);
            statement.setInt(4, minY);
            statement.setInt(5, maxY);
            statement.setInt(6, minZ);
            statement.setInt(7, maxZ);
            statement.setInt(8, limit);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // data and slot are selected here as well and passed to the longer
                    // constructor, so a restore can rebuild components and target the original
                    // slot. Rows written from diffs carry NO_SLOT.
                    entries.add(new ContainerLogEntry(
                            rs.getLong(1),
                            rs.getString(2),
                            rs.getString(3),
                            rs.getInt(4),
                            rs.getInt(5),
                            rs.getInt(6),
                            rs.getInt(7),
                            ContainerItemAction.fromId(rs.getInt(8)),
                            rs.getBytes(9),
                            rs.getInt(10)
                    ));
                }
            }
        }
        return entries;
    }

    /**
     * Saves a full snapshot of a player's storage.
     * Rows already stored for the same {@code storageType} and {@code snapshotTime} are deleted first.
     */
    public void savePlayerStorageSnapshot(UUID playerUuid, String playerName, PlayerStorageType storageType,
                                          long snapshotTime, Map<Integer, SimpleItemStack> slots) {
        // The whole save runs as one queued task. The slots map and its stacks are read when the
        // task runs, not when this method is called.
        writeQueue.add(connection -> {
            ensureUser(connection, playerUuid, playerName);
            // Deleting rows with the same user, storage type and time first means a repeated save
            // for one moment replaces the earlier rows instead of mixing with them.
            try (PreparedStatement delete = connection.prepare("""
                    DELETE FROM player_storage_snapshots
                    WHERE user = (SELECT id FROM users WHERE uuid = ?)
                      AND storage_type = ?
                      AND snapshot_time = ?
                    """)) {
                delete.setString(1, playerUuid.toString());
                delete.setInt(2, storageType.getId());
                delete.setLong(3, snapshotTime);
                delete.executeUpdate();
            }

            // A map with no item, empty or holding only null or empty stacks, still writes one
            // sentinel row (slot -1, "minecraft:air", amount 0). This lets the at-or-before lookup
            // find this moment and return an empty map instead of falling back to an older
            // snapshot.
            if (slots.values().stream().allMatch(stack -> stack == null || stack.isEmpty())) {
                // Still record a sentinel so we know this moment existed and was empty.
                ensureMaterial(connection, "minecraft:air");
                // The sentinel row still needs a material id, which is why "minecraft:air" is
                // ensured just before this insert.
                try (PreparedStatement statement = connection.prepare("""
                        INSERT INTO player_storage_snapshots(snapshot_time, user, storage_type, slot, type, data, amount)
                        VALUES(?, (SELECT id FROM users WHERE uuid = ?), ?, -1,
                               (SELECT id FROM materials WHERE name = ?), NULL, 0)
                        """)) {
                    statement.setLong(1, snapshotTime);
                    statement.setString(2, playerUuid.toString());
                    statement.setInt(3, storageType.getId());
                    statement.setString(4, "minecraft:air");
                    statement.executeUpdate();
                }
                // Returns after the sentinel, so no item rows follow it.
                return;
            }

            // Map keys are written unchanged as slot numbers. Null and empty stacks are skipped,
            // so only occupied slots get rows.
            for (Map.Entry<Integer, SimpleItemStack> entry : slots.entrySet()) {
                SimpleItemStack stack = entry.getValue();
                if (stack == null || stack.isEmpty()) {
                    continue;
                }
                String itemId = RegistryUtil.itemId(stack.getItem());
                // The material row must exist before the insert's subselect resolves its id. It is
                // ensured once per occupied slot, and duplicates are ignored.
                ensureMaterial(connection, itemId);
                byte[] data = serializeComponents(stack.getComponents());
                try (PreparedStatement statement = connection.prepare("""
                        INSERT INTO player_storage_snapshots(snapshot_time, user, storage_type, slot, type, data, amount)
                        VALUES(?, (SELECT id FROM users WHERE uuid = ?), ?, ?,
                               (SELECT id FROM materials WHERE name = ?), ?, ?)
                        """)) {
                    statement.setLong(1, snapshotTime);
                    statement.setString(2, playerUuid.toString());
                    statement.setInt(3, storageType.getId());
                    // A map key of -1 here would be read back as the sentinel and skipped by the
                    // lookup.
                    statement.setInt(4, entry.getKey());
                    statement.setString(5, itemId);
                    if (data == null) {
                        statement.setNull(6, java.sql.Types.BLOB);
                    } else {
                        statement.setBytes(6, data);
                    }
                    statement.setInt(7, stack.getCount());
                    statement.executeUpdate();
                }
            }
        });
    }

    /**
     * Finds the most recent snapshot for a player/storage taken at or before {@code targetTimeMs}.
     */
    public Map<Integer, SimpleItemStack> getPlayerStorageSnapshotAtOrBefore(UUID playerUuid,
                                                                            PlayerStorageType storageType,
                                                                            long targetTimeMs) throws Exception {
        // Returns an empty map both when no snapshot is found and when the snapshot found was
        // empty. getPlayerStorageSnapshotDataAtOrBefore tells these apart by whether its Optional
        // is present.
        return getPlayerStorageSnapshotDataAtOrBefore(playerUuid, storageType, targetTimeMs)
                .map(PlayerStorageSnapshotData::slots)
                .orElse(Map.of());
    }

    /**
     * Finds the most recent snapshot for a player/storage taken at or before {@code targetTimeMs}.
     */
    public Optional<PlayerStorageSnapshotData> getPlayerStorageSnapshotDataAtOrBefore(UUID playerUuid,
                                                                                      PlayerStorageType storageType,
                                                                                      long targetTimeMs) throws Exception {
        // Works in two steps, each on its own connection. The first finds the newest snapshot_time
        // at or before the target; the second loads every row with exactly that time.
        Long snapshotTime = null;
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT MAX(snapshot_time)
                     FROM player_storage_snapshots pss
                     INNER JOIN users u ON pss.user = u.id
                     WHERE u.uuid = ? AND pss.storage_type = ? AND pss.snapshot_time <= ?
                     """)) {
            statement.setString(1, playerUuid.toString());
            statement.setInt(2, storageType.getId());
            statement.setLong(3, targetTimeMs);

            try (ResultSet rs = statement.executeQuery()) {
                // MAX over no rows still yields one row whose value is NULL. getLong returns 0 for
                // it, so wasNull is what separates "no snapshot" from a real time of 0.
                if (rs.next()) {
                    long value = rs.getLong(1);
                    if (!rs.wasNull()) {
                        snapshotTime = value;
                    }
                }
            }
        }

        // With no snapshot at or before the target, the method returns an empty Optional and skips
        // the second query.
        if (snapshotTime == null) {
            return Optional.empty();
        }

        // Later rows with the same slot overwrite earlier ones in this map.
        Map<Integer, SimpleItemStack> slots = new HashMap<>();
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT pss.slot, m.name, pss.amount, pss.data
                     FROM player_storage_snapshots pss
                     INNER JOIN users u ON pss.user = u.id
                     INNER JOIN materials m ON pss.type = m.id
                     WHERE u.uuid = ? AND pss.storage_type = ? AND pss.snapshot_time = ?
                     """)) {
            statement.setString(1, playerUuid.toString());
            statement.setInt(2, storageType.getId());
            statement.setLong(3, snapshotTime);

            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    int slot = rs.getInt(1);
                    // Skips the slot -1 sentinel written for an empty snapshot, so that moment
                    // yields an empty map. Other negative slots are real: Curios slot codes can be
                    // negative.
                    if (slot == -1) {
                        continue; // sentinel
                    }
                    String itemId = rs.getString(2);
                    int amount = rs.getInt(3);
                    byte[] data = rs.getBytes(4);
                    // Rows whose stored id cannot be parsed into an item are skipped, rather than
                    // failing the whole snapshot.
                    Item item = resolveItem(itemId);
                    if (item == null) {
                        continue;
                    }
                    // Missing or undecodable component data becomes DataComponentPatch.EMPTY, so
                    // such a stack is rebuilt with only its item and count.
                    slots.put(slot, new SimpleItemStack(item, amount, deserializeComponents(server, data)));
                }
            }
        }

        // The returned time is the snapshot's own time, which can be earlier than targetTimeMs.
        // For example, a target of 5000 with snapshots at 1000 and 6000 returns 1000 and that
        // snapshot's slots.
        return Optional.of(new PlayerStorageSnapshotData(snapshotTime, slots));
    }

    /**
     * Returns raw slot log entries for a player's storage, oldest first.
     */
    public List<PlayerInventoryLogEntry> getPlayerStorageLogHistoryAscending(UUID playerUuid,
                                                                             PlayerStorageType storageType,
                                                                             int limit) throws Exception {
        // Filters by storage type, unlike getPlayerInventoryHistoryAscending, which returns rows
        // of every storage type. The limit cuts from the oldest end.
        List<PlayerInventoryLogEntry> entries = new ArrayList<>();
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT pi.time, u.name, pi.slot, m.name, pi.amount, pi.action, pi.data
                     FROM player_inventory pi
                     INNER JOIN users u ON pi.user = u.id
                     INNER JOIN materials m ON pi.type = m.id
                     WHERE u.uuid = ? AND pi.storage_type = ?
                     ORDER BY pi.time ASC
                     LIMIT ?
                     """)) {
            statement.setString(1, playerUuid.toString());
            statement.setInt(2, storageType.getId());
            statement.setInt(3, limit);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    // data is passed through as raw bytes, possibly null, and left for the caller
                    // to decode with deserializeComponents.
                    entries.add(new PlayerInventoryLogEntry(
                            rs.getLong(1),
                            rs.getString(2),
                            rs.getInt(3),
                            rs.getString(4),
                            rs.getInt(5),
                            ContainerItemAction.fromId(rs.getInt(6)),
                            rs.getBytes(7)
                    ));
                }
            }
        }
        return entries;
    }

    /**
     * Finds the UUID of the most recently added user with the given name (case-insensitive).
     */
    public Optional<UUID> findUserUuidByName(String name) throws Exception {
        // Names are matched case-insensitively. ensureUser keeps only each UUID's latest name, but
        // several UUIDs can still share a name, and ORDER BY id DESC then picks the user row
        // inserted last.
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT uuid FROM users WHERE LOWER(name) = LOWER(?) ORDER BY id DESC LIMIT 1
                     """)) {
            statement.setString(1, name);
            try (ResultSet rs = statement.executeQuery()) {
                if (rs.next()) {
                    return Optional.of(UUID.fromString(rs.getString(1)));
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Returns known player names that start with the given prefix (case-insensitive).
     */
    public List<String> findKnownUserNames(String prefix, int limit) throws Exception {
        List<String> names = new ArrayList<>();
        // A null prefix becomes an empty string, and whitespace around the prefix is trimmed.
        String normalized = prefix == null ? "" : prefix.trim();
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT name FROM users
                     WHERE LOWER(name) LIKE LOWER(?)
                     ORDER BY id DESC
                     LIMIT ?
                     """)) {
            // Appending the LIKE wildcard turns the prefix into a starts-with match; an empty
            // prefix gives "%", which matches every name. Results list the most recently inserted
            // users first.
            statement.setString(1, normalized + "%");
            statement.setInt(2, limit);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    names.add(rs.getString(1));
                }
            }
        }
        return names;
    }

    /**
     * Number of rows deleted per table by purgeOlderThan, with one field per table in the order
     * the deletes run.
     */
    public record PurgeResult(
            int blocks,
            int containers,
            int entityActions,
            int playerInventory,
            int storageSnapshots,
            int sableControls,
            int sableObjects
    ) {
    }

    /**
     * Returns defaultValue when the key has no row. A stored value that is not a decimal long
     * makes Long.parseLong throw NumberFormatException.
     */
    public long getMetadataLong(String key, long defaultValue) throws Exception {
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection()) {
            try (PreparedStatement statement = connection.prepare("""
                    SELECT value FROM metadata WHERE key = ?
                    """)) {
                statement.setString(1, key);
                try (ResultSet rs = statement.executeQuery()) {
                    if (rs.next()) {
                        return Long.parseLong(rs.getString(1));
                    }
                }
            }
            return defaultValue;
        }
    }

    /**
     * Upserts on the caller's connection and leaves committing to the caller. The value is stored
     * as its decimal string, so 42 becomes "42" and getMetadataLong parses it back.
     */
    public void setMetadataLong(DatabaseConnection connection, String key, long value) throws SQLException {
        try (PreparedStatement statement = connection.prepare("""
                INSERT INTO metadata(key, value) VALUES(?, ?)
                ON CONFLICT(key) DO UPDATE SET value = excluded.value
                """)) {
            statement.setString(1, key);
            statement.setString(2, Long.toString(value));
            statement.executeUpdate();
        }
    }

    /**
     * Standalone variant: it opens its own connection, writes through the overload above, and
     * commits through raw() before the connection closes.
     */
    public void setMetadataLong(String key, long value) throws Exception {
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection()) {
            setMetadataLong(connection, key, value);
            connection.raw().commit();
        }
    }

    /**
     * Deletes log rows older than the cutoff (epoch millis). Metadata rows are preserved.
     */
    public PurgeResult purgeOlderThan(DatabaseConnection connection, long cutoffMs) throws SQLException {
        // Arguments are evaluated left to right, so tables are purged in the listed order. The
        // comparison is strict: with a cutoff of 1000, a row at 999 is deleted and a row at 1000
        // stays. sable_objects is aged by last_seen, so objects not upserted since the cutoff are
        // removed. Nothing is committed here.
        return new PurgeResult(
                deleteOlderThan(connection, "blocks", "time", cutoffMs),
                deleteOlderThan(connection, "containers", "time", cutoffMs),
                deleteOlderThan(connection, "entity_actions", "time", cutoffMs),
                deleteOlderThan(connection, "player_inventory", "time", cutoffMs),
                deleteOlderThan(connection, "player_storage_snapshots", "snapshot_time", cutoffMs),
                deleteOlderThan(connection, "sable_controls", "time", cutoffMs),
                deleteOlderThan(connection, "sable_objects", "last_seen", cutoffMs)
        );
    }

    /**
     * Table and column names are joined into the SQL text because placeholders cannot stand for
     * identifiers. The only caller, purgeOlderThan, passes fixed literals. Returns the delete
     * count reported by executeUpdate.
     */
    private static int deleteOlderThan(DatabaseConnection connection, String table, String timeColumn, long cutoffMs) throws SQLException {
        try (PreparedStatement statement = connection.prepare(
                "DELETE FROM " + table + " WHERE " + timeColumn + " < ?")) {
            statement.setLong(1, cutoffMs);
            return statement.executeUpdate();
        }
    }

    // ── Sable sub-level tracking ──────────────────────────────────────────

    public void upsertSableObject(UUID subLevelUuid, String levelName, String displayName,
                                  String primaryOwner, int ownerBlocks, int totalBlocks,
                                  double centerX, double centerY, double centerZ) {
        // Timestamp stored as last_seen, taken when the call is made rather than when the task
        // runs.
        long now = System.currentTimeMillis();
        writeQueue.add(connection -> {
            // 0 means "no number yet". An existing row's player_index is reused; otherwise the
            // object gets the owner's current object count plus one.
            int playerIndex = 0;
            try (PreparedStatement existing = connection.prepare(
                    "SELECT player_index FROM sable_objects WHERE sublevel_uuid = ?")) {
                existing.setString(1, subLevelUuid.toString());
                try (ResultSet rs = existing.executeQuery()) {
                    if (rs.next()) {
                        playerIndex = rs.getInt(1);
                    }
                }
            }
            // For example, an owner who already has two rows gets index 3. The count matches
            // owners case-insensitively, the same way getSableObjectsByOwner and the reindexing
            // group them. An existing row whose stored index is 0 also lands here.
            if (playerIndex == 0) {
                try (PreparedStatement count = connection.prepare(
                        "SELECT COUNT(*) FROM sable_objects WHERE LOWER(primary_owner) = LOWER(?)")) {
                    count.setString(1, primaryOwner);
                    try (ResultSet rs = count.executeQuery()) {
                        // The fallback of 1 applies only if the count query yields no row.
                        playerIndex = rs.next() ? rs.getInt(1) + 1 : 1;
                    }
                }
            }
            // The ON CONFLICT update leaves player_index out, so an existing object keeps its
            // number. Every other column, including last_seen, is overwritten with the new values.
            try (PreparedStatement statement = connection.prepare("""
                    INSERT INTO sable_objects(sublevel_uuid, level_name, display_name, primary_owner,
                        owner_blocks, total_blocks, center_x, center_y, center_z, player_index, last_seen)
                    VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)
                    ON CONFLICT(sublevel_uuid) DO UPDATE SET
                        level_name = excluded.level_name,
                        display_name = excluded.display_name,
                        primary_owner = excluded.primary_owner,
                        owner_blocks = excluded.owner_blocks,
                        total_blocks = excluded.total_blocks,
                        center_x = excluded.center_x,
                        center_y = excluded.center_y,
                        center_z = excluded.center_z,
                        last_seen = excluded.last_seen
                    """)) {
                statement.setString(1, subLevelUuid.toString());
                statement.setString(2, levelName);
                statement.setString(3, displayName);
                statement.setString(4, primaryOwner);
                statement.setInt(5, ownerBlocks);
                statement.setInt(6, totalBlocks);
                statement.setDouble(7, centerX);
                statement.setDouble(8, centerY);
                statement.setDouble(9, centerZ);
                statement.setInt(10, playerIndex);
                statement.setLong(11, now);
                statement.executeUpdate();
            }
        });
    }

    /**
     * Records an action a player took on a sub-level. Only the user lookup is needed, because the
     * sub-level is stored as UUID text.
     */
    public void logSableControl(UUID playerUuid, String playerName, UUID subLevelUuid, String action) {
        long time = System.currentTimeMillis();
        writeQueue.add(connection -> {
            ensureUser(connection, playerUuid, playerName);
            try (PreparedStatement statement = connection.prepare("""
                    INSERT INTO sable_controls(time, user, sublevel_uuid, action)
                    VALUES(?, (SELECT id FROM users WHERE uuid = ?), ?, ?)
                    """)) {
                statement.setLong(1, time);
                statement.setString(2, playerUuid.toString());
                statement.setString(3, subLevelUuid.toString());
                statement.setString(4, action);
                statement.executeUpdate();
            }
        });
    }

    /**
     * Returns the most recently seen objects first, capped by limit.
     */
    public List<SableObjectEntry> getSableObjects(int limit) throws Exception {
        List<SableObjectEntry> entries = new ArrayList<>();
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT sublevel_uuid, level_name, display_name, primary_owner, owner_blocks, total_blocks,
                            center_x, center_y, center_z, player_index, last_seen
                     FROM sable_objects
                     ORDER BY last_seen DESC
                     LIMIT ?
                     """)) {
            statement.setInt(1, limit);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    entries.add(readSableObject(rs));
                }
            }
        }
        return entries;
    }

    /**
     * Returns every object for one owner, matched case-insensitively, in player_index order. After
     * a prune, that order runs 1..N.
     */
    public List<SableObjectEntry> getSableObjectsByOwner(String ownerName) throws Exception {
        List<SableObjectEntry> entries = new ArrayList<>();
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT sublevel_uuid, level_name, display_name, primary_owner, owner_blocks, total_blocks,
                            center_x, center_y, center_z, player_index, last_seen
                     FROM sable_objects
                     WHERE LOWER(primary_owner) = LOWER(?)
                     ORDER BY player_index ASC
                     """)) {
            statement.setString(1, ownerName);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    entries.add(readSableObject(rs));
                }
            }
        }
        return entries;
    }

    /**
     * DISTINCT is case-sensitive, so owner names that differ only in letter case appear
     * separately, while the sort ignores case.
     */
    public List<String> getSableObjectOwners() throws Exception {
        List<String> owners = new ArrayList<>();
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT DISTINCT primary_owner
                     FROM sable_objects
                     ORDER BY LOWER(primary_owner) ASC
                     """);
             ResultSet rs = statement.executeQuery()) {
            while (rs.next()) {
                owners.add(rs.getString(1));
            }
        }
        return owners;
    }

    /**
     * Removes sub-level rows that no longer exist on the server and re-numbers
     * player indices so each owner has a dense 1..N numbering.
     */
    public void pruneInactiveSableObjects(DatabaseConnection connection, Set<UUID> activeUuids) throws SQLException {
        // An empty active set deletes every row, because a NOT IN list cannot be built from zero
        // placeholders.
        if (activeUuids.isEmpty()) {
            connection.execute("DELETE FROM sable_objects");
        } else {
            // Builds one "?" per active UUID, so three UUIDs give "?,?,?".
            StringBuilder placeholders = new StringBuilder();
            for (int i = 0; i < activeUuids.size(); i++) {
                if (i > 0) {
                    placeholders.append(',');
                }
                placeholders.append('?');
            }
            try (PreparedStatement statement = connection.prepare(
                    "DELETE FROM sable_objects WHERE sublevel_uuid NOT IN (" + placeholders + ")")) {
                int index = 1;
                // Binds each UUID in the set's iteration order; the placeholder count matches the
                // set size exactly.
                for (UUID uuid : activeUuids) {
                    statement.setString(index++, uuid.toString());
                }
                statement.executeUpdate();
            }
        }
        // Reindexing runs after the delete so the gaps left by removed objects close up. This
        // method issues no commit.
        reindexAllSableObjects(connection);
    }

    /**
     * Collects every owner name first, so the owner query's result set is closed before any UPDATE
     * runs on the same connection.
     */
    private void reindexAllSableObjects(DatabaseConnection connection) throws SQLException {
        List<String> owners = new ArrayList<>();
        try (PreparedStatement statement = connection.prepare(
                "SELECT DISTINCT primary_owner FROM sable_objects")) {
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    owners.add(rs.getString(1));
                }
            }
        }
        // Owner names that differ only in case are reindexed once for each distinct spelling,
        // because the per-owner step matches case-insensitively.
        for (String owner : owners) {
            reindexSableObjectsForOwner(connection, owner);
        }
    }

    /**
     * Numbers an owner's objects 1..N by ascending last_seen: rows seen at 100, 300 and 200 get 1,
     * 3 and 2. Owners are matched case-insensitively, so case variants of one name share a single
     * numbering.
     */
    private void reindexSableObjectsForOwner(DatabaseConnection connection, String owner) throws SQLException {
        List<String> uuids = new ArrayList<>();
        try (PreparedStatement statement = connection.prepare("""
                SELECT sublevel_uuid
                FROM sable_objects
                WHERE LOWER(primary_owner) = LOWER(?)
                ORDER BY last_seen ASC
                """)) {
            statement.setString(1, owner);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    uuids.add(rs.getString(1));
                }
            }
        }
        // Runs one UPDATE per object, keyed by UUID, with the list position plus one as the new
        // index.
        for (int i = 0; i < uuids.size(); i++) {
            try (PreparedStatement update = connection.prepare(
                    "UPDATE sable_objects SET player_index = ? WHERE sublevel_uuid = ?")) {
                update.setInt(1, i + 1);
                update.setString(2, uuids.get(i));
                update.executeUpdate();
            }
        }
    }

    /**
     * Returns control events newest first, capped by limit, each joined with the current state of
     * its sub-level.
     */
    public List<SableControlLogEntry> getSableControlHistory(int limit) throws Exception {
        List<SableControlLogEntry> entries = new ArrayList<>();
        // The LEFT JOIN keeps control rows whose sub-level row is gone; COALESCE gives those rows
        // owner and name "?" and index 0.
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT c.time, u.name, c.sublevel_uuid, c.action,
                            COALESCE(o.primary_owner, '?'), COALESCE(o.display_name, '?'),
                            COALESCE(o.player_index, 0)
                     FROM sable_controls c
                     INNER JOIN users u ON c.user = u.id
                     LEFT JOIN sable_objects o ON c.sublevel_uuid = o.sublevel_uuid
                     ORDER BY c.time DESC
                     LIMIT ?
                     """)) {
            statement.setInt(1, limit);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    entries.add(new SableControlLogEntry(
                            rs.getLong(1),
                            rs.getString(2),
                            UUID.fromString(rs.getString(3)),
                            rs.getString(4),
                            rs.getString(5),
                            rs.getString(6),
                            rs.getInt(7)
                    ));
                }
            }
        }
        return entries;
    }

    /**
     * Reads by column position, so both sable_objects SELECT lists must name these eleven columns
     * in this order.
     */
    private static SableObjectEntry readSableObject(ResultSet rs) throws SQLException {
        return new SableObjectEntry(
                UUID.fromString(rs.getString(1)),
                rs.getString(2),
                rs.getString(3),
                rs.getString(4),
                rs.getInt(5),
                rs.getInt(6),
                rs.getDouble(7),
                rs.getDouble(8),
                rs.getDouble(9),
                rs.getInt(10),
                rs.getLong(11)
        );
    }

    /**
     * Returns player inventory changes for rollback/restore (oldest first).
     */
    public List<PlayerInventoryLogEntry> getPlayerInventoryHistoryAscending(UUID playerUuid, int limit) throws Exception {
        // Returns rows of every storage type for the player, not only inventory, oldest first and
        // capped from the oldest end.
        List<PlayerInventoryLogEntry> entries = new ArrayList<>();
        try (DatabaseConnection connection = DatabaseManager.getInstance().openConnection();
             PreparedStatement statement = connection.prepare("""
                     SELECT pi.time, u.name, pi.slot, m.name, pi.amount, pi.action, pi.data
                     FROM player_inventory pi
                     INNER JOIN users u ON pi.user = u.id
                     INNER JOIN materials m ON pi.type = m.id
                     WHERE u.uuid = ?
                     ORDER BY pi.time ASC
                     LIMIT ?
                     """)) {
            statement.setString(1, playerUuid.toString());
            statement.setInt(2, limit);
            try (ResultSet rs = statement.executeQuery()) {
                while (rs.next()) {
                    entries.add(new PlayerInventoryLogEntry(
                            rs.getLong(1),
                            rs.getString(2),
                            rs.getInt(3),
                            rs.getString(4),
                            rs.getInt(5),
                            ContainerItemAction.fromId(rs.getInt(6)),
                            rs.getBytes(7)
                    ));
                }
            }
        }
        return entries;
    }

    /**
     * INSERT OR IGNORE creates the row the first time a UUID is seen. The UPDATE then sets the
     * name on every call, so a renamed player keeps the same id and carries the newest name.
     */
    private void ensureUser(DatabaseConnection connection, UUID uuid, String name) throws SQLException {
        try (PreparedStatement statement = connection.prepare(
                "INSERT OR IGNORE INTO users(uuid, name) VALUES(?, ?)")) {
            statement.setString(1, uuid.toString());
            statement.setString(2, name);
            statement.executeUpdate();
        }

        // Runs even right after a fresh insert; it rewrites the same name in that case.
        try (PreparedStatement statement = connection.prepare(
                "UPDATE users SET name = ? WHERE uuid = ?")) {
            statement.setString(1, name);
            statement.setString(2, uuid.toString());
            statement.executeUpdate();
        }
    }

    /**
     * Adds the level name if it is missing; a duplicate hits the UNIQUE constraint and is ignored.
     */
    private void ensureLevel(DatabaseConnection connection, String levelName) throws SQLException {
        try (PreparedStatement statement = connection.prepare(
                "INSERT OR IGNORE INTO levels(name) VALUES(?)")) {
            statement.setString(1, levelName);
            statement.executeUpdate();
        }
    }

    /**
     * Adds the material id if it is missing; a duplicate hits the UNIQUE constraint and is
     * ignored, so calling this once per row or per slot is harmless.
     */
    private void ensureMaterial(DatabaseConnection connection, String materialId) throws SQLException {
        try (PreparedStatement statement = connection.prepare(
                "INSERT OR IGNORE INTO materials(name) VALUES(?)")) {
            statement.setString(1, materialId);
            statement.executeUpdate();
        }
    }

    /**
     * Returns null for a null or empty patch, for an encoding that is not a CompoundTag, and for
     * any failure. Callers store that null as SQL NULL. Otherwise the patch is encoded with
     * registry-aware NbtOps and written as compressed NBT bytes.
     */
    private byte[] serializeComponents(DataComponentPatch patch) {
        if (patch == null || patch.isEmpty()) {
            return null;
        }

        try {
            // The serialization context comes from the server's registry access, so components
            // that refer to registry entries encode by id.
            Tag encoded = DataComponentPatch.CODEC.encodeStart(server.registryAccess().createSerializationContext(NbtOps.INSTANCE), patch)
                    .getOrThrow();
            if (!(encoded instanceof CompoundTag tag)) {
                return null;
            }

            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Compressed writing is the counterpart of NbtIo.readCompressed in
            // deserializeComponents; the two must stay paired for stored blobs to decode.
            NbtIo.writeCompressed(tag, output);
            return output.toByteArray();
        } catch (Exception e) {
            // A failure is logged and null is returned, so the caller still writes the row, just
            // without component data.
            LOGGER.warn("Failed to serialize item components for container log", e);
            return null;
        }
    }

    /**
     * Inverse of serializeComponents. Null bytes, and any read or parse failure, give
     * DataComponentPatch.EMPTY instead of an exception.
     */
    public static DataComponentPatch deserializeComponents(MinecraftServer server, byte[] data) {
        if (data == null) {
            return DataComponentPatch.EMPTY;
        }

        try {
            // NbtAccounter.unlimitedHeap places no size cap on the decompressed tag.
            CompoundTag tag = NbtIo.readCompressed(new ByteArrayInputStream(data), NbtAccounter.unlimitedHeap());
            return DataComponentPatch.CODEC.parse(server.registryAccess().createSerializationContext(NbtOps.INSTANCE), tag)
                    .getOrThrow();
        } catch (Exception e) {
            // The failure is dropped without logging, unlike in serializeComponents.
            return DataComponentPatch.EMPTY;
        }
    }

    /**
     * Returns null only when the id string is not a valid resource location; otherwise the
     * registry lookup result is returned as is.
     */
    public static Item resolveItem(String itemId) {
        ResourceLocation location = ResourceLocation.tryParse(itemId);
        if (location == null) {
            return null;
        }

        return BuiltInRegistries.ITEM.get(location);
    }
}
