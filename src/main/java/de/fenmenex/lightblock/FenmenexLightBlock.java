/*
 * Turns a placed crystal block into a separate light block, records each player's lights by world
 * and coordinates, caps how many a player may have, and keeps them in data.json. A place-event
 * handler checks the cap, then after a short delay swaps the crystal for the light block on the
 * world's thread and records and saves the position. The /glight subcommands pick a target player,
 * assign worlds to entries loaded from the old layout, then remove one light or all lights in the
 * current world, return crystals and save. All state sits in static maps shared by the systems,
 * commands and persistence: setup loads the config, start loads the data, and shutdown saves it.
 */
package de.fenmenex.lightblock;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.hypixel.hytale.component.Archetype;
import com.hypixel.hytale.component.ArchetypeChunk;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.dependency.Dependency;
import com.hypixel.hytale.component.dependency.RootDependency;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.EntityEventSystem;
import com.hypixel.hytale.component.system.tick.EntityTickingSystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.HytaleServer;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgTypes;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.inventory.transaction.ItemStackTransaction;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.server.OpenCustomUIInteraction;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.joml.Vector3d;
import org.joml.Vector3i;

/**
 * Plugin entry point; all bookkeeping is static, and the constructor publishes the running
 * instance so static helpers such as log can reach the plugin logger.
 */
public class FenmenexLightBlock extends JavaPlugin {

    /**
     * Only used in the startup log line.
     */
    static final String VERSION = "4.0.0";
    /**
     * Item id of the crystal a player holds and places; the same id is checked after placement and
     * is handed back by giveCrystal and /glight give.
     */
    static final String VISIBLE_BLOCK = "FenmenexLightBlock";
    /**
     * Block id that replaces the placed crystal; isLightAt treats a position as a light only when
     * it holds this id.
     */
    static final String LIGHT_BLOCK = "FenmenexLightBlock_Light";
    /**
     * Page id under which the custom UI page is registered in setup.
     */
    static final String PAGE_ID = "FenmenexLightBlockMain";

    /**
     * Set in the constructor; until then log drops its messages.
     */
    static FenmenexLightBlock INSTANCE;
    /**
     * Starts with built-in defaults; loadConfig may swap in a whole new object parsed from
     * config.json.
     */
    static LightBlockConfig config = new LightBlockConfig();
    /**
     * Set in setup and resolved against by loadConfig, saveData and loadData, so setup must run
     * before start or any save.
     */
    static Path dataDir;

    // uuid -> placed lights (world, x, y, z)
    static final Map<UUID, List<LightPos>> playerLights = new ConcurrentHashMap<>();

    // lower-case player name -> uuid, filled while players are online and from data.json
    static final Map<String, UUID> nameToUuid = new ConcurrentHashMap<>();
    /**
     * Reverse of nameToUuid with the original spelling; it is written to data.json and read by
     * nameOf for display.
     */
    static final Map<UUID, String> uuidToName = new ConcurrentHashMap<>();

    /**
     * Gson builds this through its no-arg constructor, so if config.json lacks the key the field
     * keeps its default of 100.
     */
    static class LightBlockConfig {
        /**
         * Clamped to at least 1 by loadConfig.
         */
        int maxLightsPerPlayer = 100;
    }

    static final class LightPos {
        /**
         * Stays mutable so resolveLegacy can fill in the world after loading.
         */
        String w; // world name; null = migrated from the v3 layout, resolved when used
        int x, y, z;

        /**
         * Lets Gson create instances when reading data.json.
         */
        LightPos() {}

        LightPos(String w, int x, int y, int z) {
            this.w = w;
            this.x = x;
            this.y = y;
            this.z = z;
        }

        /**
         * Builds a lookup string used by findByKey; for example world "W" at 10, 64, -3 gives
         * "W:10:64:-3", and a null world gives ":10:64:-3".
         */
        String key() {
            return (w == null ? "" : w) + ":" + x + ":" + y + ":" + z;
        }

        String coords() {
            return x + " " + y + " " + z;
        }

        /**
         * Compares the world with Objects.equals, so an entry with no world matches only another
         * entry with no world, never a named one at the same coordinates.
         */
        boolean samePlace(LightPos p) {
            return p != null && p.x == x && p.y == y && p.z == z && Objects.equals(p.w, w);
        }
    }

    /**
     * Shape of data.json as written by saveData; loadData treats a file holding both the "version"
     * and "lights" keys as this layout.
     */
    static final class SaveFile {
        int version = 4;
        Map<String, List<LightPos>> lights = new LinkedHashMap<>();
        Map<String, String> names = new LinkedHashMap<>();
    }

    /**
     * Bundles the issuing player's handles so the removal helpers can message them, put items into
     * their inventory and tell whether the light's world is the player's own world.
     */
    static final class Actor {
        final PlayerRef pr;
        final World world;
        final Ref<EntityStore> ref;
        final Store<EntityStore> store;

        Actor(PlayerRef pr, World world, Ref<EntityStore> ref, Store<EntityStore> store) {
            this.pr = pr;
            this.world = world;
            this.ref = ref;
            this.store = store;
        }
    }

    // ---- lifecycle ----

    public FenmenexLightBlock(@Nonnull JavaPluginInit init) {
        // INSTANCE must be set before setup runs so that log calls during setup are not dropped.
        super(init);
        INSTANCE = this;
    }

    /**
     * dataDir is assigned before loadConfig, which resolves config.json against it; the systems,
     * page and command are registered after the config is in place.
     */
    @Override
    protected void setup() {
        super.setup();
        dataDir = getDataDirectory();
        loadConfig();

        getEntityStoreRegistry().registerSystem(new LightBlockPlaceSystem());
        getEntityStoreRegistry().registerSystem(new PlayerNameTracker());
        OpenCustomUIInteraction.registerSimple(this, LightMainPage.class, PAGE_ID, LightMainPage::new);
        getCommandRegistry().registerCommand(new GLightCommand());

        log("v" + VERSION + " loaded - max lights per player: " + config.maxLightsPerPlayer);
    }

    @Override
    protected void start() {
        // A missing block asset only produces a warning; the plugin keeps running and still loads
        // its data.
        if (BlockType.getAssetMap().getIndex(VISIBLE_BLOCK) < 0) {
            log("WARNING: block '" + VISIBLE_BLOCK + "' not found!");
        }
        if (BlockType.getAssetMap().getIndex(LIGHT_BLOCK) < 0) {
            log("WARNING: block '" + LIGHT_BLOCK + "' not found!");
        }
        // Loading happens in start rather than setup, after the block asset checks.
        loadData();
    }

    @Override
    protected void shutdown() {
        // Final save; every change is also saved as it happens, so this mainly writes the latest
        // name cache.
        saveData();
    }

    // ---- utils ----

    static void log(String m) {
        // Messages logged before the constructor has run are silently dropped.
        if (INSTANCE != null) {
            INSTANCE.getLogger().atInfo().log("[FenmenexLightBlock] %s", m);
        }
    }

    /**
     * Treats a player as an operator when they hold the "*" permission; any exception from the
     * permissions module counts as not an operator.
     */
    static boolean isOp(PlayerRef pr) {
        try {
            return PermissionsModule.get().hasPermission(pr.getUuid(), "*");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * If config.json exists it is parsed and a null result keeps the current defaults; otherwise
     * the directory is created and the defaults are written out. An IOException is logged and the
     * defaults stay.
     */
    private void loadConfig() {
        Path cfg = dataDir.resolve("config.json");
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        try {
            if (Files.exists(cfg)) {
                LightBlockConfig loaded =
                        gson.fromJson(new String(Files.readAllBytes(cfg), StandardCharsets.UTF_8),
                                LightBlockConfig.class);
                if (loaded != null) {
                    config = loaded;
                }
            } else {
                Files.createDirectories(dataDir);
                Files.write(cfg, gson.toJson(config).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            log("Config error: " + e.getMessage());
        }
        // A value below 1 is raised to 1, so 0 or -5 both become a limit of one light.
        if (config.maxLightsPerPlayer < 1) {
            config.maxLightsPerPlayer = 1;
        }
    }

    // ---- data ----

    static List<LightPos> lightsOf(UUID uuid) {
        // Returns the live stored list, or an immutable empty list for a player with none, so
        // callers must use addLight to add entries.
        List<LightPos> l = playerLights.get(uuid);
        return l != null ? l : Collections.emptyList();
    }

    static int countOf(UUID uuid) {
        return lightsOf(uuid).size();
    }

    /**
     * computeIfAbsent on the concurrent map creates each player's list only once; the
     * copy-on-write list lets saveData and the removal loops iterate while other threads add.
     * Duplicates are not checked here.
     */
    static void addLight(UUID uuid, LightPos p) {
        playerLights.computeIfAbsent(uuid, k -> new CopyOnWriteArrayList<>()).add(p);
    }

    /**
     * Removes every entry at the target place, not just the first, and drops a player's list once
     * it is empty, so playerLights never keeps empty lists after a removal.
     */
    static boolean removeEntry(UUID uuid, LightPos target) {
        List<LightPos> l = playerLights.get(uuid);
        if (l == null) {
            return false;
        }
        boolean removed = l.removeIf(p -> p.samePlace(target));
        if (l.isEmpty()) {
            playerLights.remove(uuid);
        }
        return removed;
    }

    /**
     * Linear search by key() string; a null key or no match returns null.
     */
    static LightPos findByKey(UUID uuid, String key) {
        if (key == null) {
            return null;
        }
        for (LightPos p : lightsOf(uuid)) {
            if (p.key().equals(key)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Converts block x/z to a chunk index and asks whether that chunk is already in memory,
     * without loading it; any exception counts as not loaded, so callers report "not loaded"
     * rather than failing.
     */
    static boolean chunkInMemory(World w, int x, int z) {
        try {
            return WorldBlocks.getChunkIfInMemory(w, ChunkUtil.indexChunkFromBlock(x, z)) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Only the light block id counts; a crystal that has not been swapped yet, air, or any other
     * block gives false, and so does any exception.
     */
    static boolean isLightAt(World w, int x, int y, int z) {
        try {
            BlockType t = WorldBlocks.getBlockType(w, x, y, z);
            return t != null && LIGHT_BLOCK.equals(t.getId());
        } catch (Exception e) {
            return false;
        }
    }

    // entries from the v3 layout have no world: assign the current one only if the
    // loaded chunk still holds the light
    static void resolveLegacy(UUID uuid, World current) {
        // An entry gets the current world only when its chunk is in memory and the light block is
        // really there; otherwise it stays unassigned for a later attempt. The file is saved only
        // when at least one entry changed.
        boolean changed = false;
        for (LightPos p : lightsOf(uuid)) {
            if (p.w == null && chunkInMemory(current, p.x, p.z) && isLightAt(current, p.x, p.y, p.z)) {
                p.w = current.getName();
                changed = true;
            }
        }
        if (changed) {
            saveData();
        }
    }

    // returns crystals to the actor's inventory and warns if some did not fit
    static void giveCrystal(Actor src, int amount) {
        // Zero or negative amounts do nothing, and an actor without a Player component gets
        // nothing.
        if (amount <= 0) {
            return;
        }
        try {
            Player p = src.store.getComponent(src.ref, Player.getComponentType());
            if (p == null) {
                return;
            }
            ItemStackTransaction txn =
                    Player.giveItem(new ItemStack(VISIBLE_BLOCK, amount), src.ref, src.store);
            // The remainder is what did not fit; for example giving 5 with room for 3 leaves a
            // remainder of 2, which is reported to the player.
            ItemStack rem = txn != null ? txn.getRemainder() : null;
            if (rem != null && !rem.isEmpty() && rem.getQuantity() > 0) {
                src.pr.sendMessage(Message.raw("Your inventory is full - " + rem.getQuantity()
                        + " Light Crystal(s) could not be returned."));
            }
        } catch (Exception e) {
            log("giveCrystal failed: " + e.getMessage());
        }
    }

    static void removeLight(
            UUID uuid, LightPos target, Actor src, java.util.function.Consumer<String> sender) {
        // An entry without a world is assumed to be in the actor's world; a named world that is
        // not loaded keeps the entry and only sends a message.
        World lightWorld = target.w == null ? src.world : Universe.get().getWorld(target.w);
        if (lightWorld == null) {
            sender.accept("World '" + target.w + "' is not loaded - the light at "
                    + target.coords() + " was kept.");
            return;
        }
        // Checked before scheduling anything, so removal never forces a chunk load; the entry is
        // kept and the player is told to move closer.
        if (!chunkInMemory(lightWorld, target.x, target.z)) {
            sender.accept("The area around " + target.coords()
                    + (target.w == null ? "" : " (" + target.w + ")")
                    + " is not loaded - move closer and try again.");
            return;
        }
        // Runs on the light's world thread. It either removes the block and the entry, drops an
        // entry whose block is already gone when the world is known, or keeps an entry with no
        // world whose block is missing here, since it may belong to another world.
        Runnable r = () -> {
            boolean removed = false;
            String msg;
            try {
                if (isLightAt(lightWorld, target.x, target.y, target.z)) {
                    WorldBlocks.setBlock(lightWorld, target.x, target.y, target.z, "Empty", 0);
                    removeEntry(uuid, target);
                    saveData();
                    removed = true;
                    msg = "Light at " + target.coords() + " removed - crystal returned.";
                } else if (target.w != null) {
                    removeEntry(uuid, target);
                    saveData();
                    msg = "The light at " + target.coords() + " was already gone - entry dropped.";
                } else {
                    msg = "No light at " + target.coords()
                            + " in this world - it was probably placed in another world. Kept in the list.";
                }
            } catch (Exception e) {
                msg = "Could not remove the light at " + target.coords() + ".";
            }
            // Copied to effectively final locals so the follow-up lambda can capture them.
            final boolean ok = removed;
            final String m = msg;
            // The crystal and the message go to the actor, so this part runs on the actor's world
            // thread, where the actor's store is accessed.
            Runnable after = () -> {
                if (ok) {
                    giveCrystal(src, 1);
                }
                sender.accept(m);
            };
            // Comparing by reference is enough here because both values come from the same world
            // lookup.
            if (lightWorld == src.world) {
                after.run(); // same world as the actor - run inline
            } else {
                src.world.execute(after);
            }
        };
        // When the light is in the actor's own world everything completes synchronously before
        // removeLight returns; otherwise it is queued on the light's world.
        if (lightWorld == src.world) {
            r.run();
        } else {
            lightWorld.execute(r);
        }
    }

    /**
     * Picks the entry with the smallest squared distance from the player to the block centre,
     * skipping entries named for another world and including entries with no world. For example, a
     * player at 0.5, 64, 0.5 and a light at 3, 64, 4 gives 3² + 0.5² + 4² = 25.25. On a tie the
     * earlier entry wins, and no entries gives null.
     */
    static LightPos nearestInWorld(UUID uuid, Actor src) {
        TransformComponent tc = src.store.getComponent(src.ref, TransformComponent.getComponentType());
        if (tc == null) {
            return null;
        }
        Vector3d pos = tc.getPosition();
        String wn = src.world.getName();
        LightPos best = null;
        double bd = Double.MAX_VALUE;
        for (LightPos p : lightsOf(uuid)) {
            if (p.w != null && !p.w.equals(wn)) {
                continue;
            }
            double dx = p.x + 0.5 - pos.x(), dy = p.y + 0.5 - pos.y(), dz = p.z + 0.5 - pos.z();
            double d = dx * dx + dy * dy + dz * dz;
            if (d < bd) {
                bd = d;
                best = p;
            }
        }
        return best;
    }

    /**
     * Works entirely in the actor's world, synchronously, so it only reaches lights whose chunks
     * are in memory there.
     */
    static void removeAllInWorld(
            UUID uuid, Actor src, java.util.function.Consumer<String> sender) {
        String wn = src.world.getName();
        int removed = 0, skipped = 0, notFound = 0, dropped = 0;
        // Iterates a fixed snapshot because removeEntry changes the stored list and may remove it
        // from the map.
        for (LightPos p : new ArrayList<>(lightsOf(uuid))) {
            if (p.w != null && !p.w.equals(wn)) {
                continue;
            }
            // Unloaded areas are counted and left untouched, so a later clear from nearer can pick
            // them up.
            if (!chunkInMemory(src.world, p.x, p.z)) {
                skipped++;
                continue;
            }
            // A failing block change is counted as not found and the entry is kept.
            if (isLightAt(src.world, p.x, p.y, p.z)) {
                try {
                    WorldBlocks.setBlock(src.world, p.x, p.y, p.z, "Empty", 0);
                    removeEntry(uuid, p);
                    removed++;
                } catch (Exception e) {
                    notFound++;
                }
            } else if (p.w != null) {
                removeEntry(uuid, p);
                dropped++;
            } else {
                notFound++;
            }
        }
        // One save after the whole loop instead of one per light.
        if (removed > 0 || dropped > 0) {
            saveData();
        }
        // All returned crystals go into a single give, so one inventory-full warning covers the
        // whole batch.
        if (removed > 0) {
            giveCrystal(src, removed);
        }
        StringBuilder msg =
                new StringBuilder("Removed " + removed + " light(s) in " + wn + ".");
        if (skipped > 0) {
            msg.append(" ").append(skipped).append(" skipped (area not loaded - move closer).");
        }
        if (notFound > 0) {
            msg.append(" ").append(notFound).append(" older entries were not found here (other world?).");
        }
        if (dropped > 0) {
            msg.append(" ").append(dropped).append(" stale entries dropped.");
        }
        sender.accept(msg.toString());
    }

    // caches name <-> uuid of online players, each sampled every 100 of its own calls
    public static class PlayerNameTracker extends EntityTickingSystem<EntityStore> {
        /**
         * Matches every entity carrying the Player component.
         */
        private final Query<EntityStore> query = Query.and(Player.getComponentType());
        /**
         * Per-player call counter, keyed by uuid, that drives the sampling in tick.
         */
        private final Map<UUID, Integer> ticks = new ConcurrentHashMap<>();

        @Nonnull
        @Override
        public Query<EntityStore> getQuery() {
            return query;
        }

        @Override
        public void tick(
                float dt,
                int idx,
                @Nonnull ArchetypeChunk<EntityStore> chunk,
                @Nonnull Store<EntityStore> store,
                @Nonnull CommandBuffer<EntityStore> cb) {
            // Every 100th call for a player samples it; each player has its own counter, so every
            // online player's name is picked up after some delay, however many share the store.
            PlayerRef pr = chunk.getComponent(idx, PlayerRef.getComponentType());
            if (pr != null && ticks.merge(pr.getUuid(), 1, Integer::sum) % 100 == 0) {
                rememberName(pr.getUuid(), pr.getUsername());
            }
        }
    }

    /**
     * Keys by the lower-cased name so resolveTarget lookups ignore case, while the original
     * spelling is kept for display and saving.
     */
    static void rememberName(UUID uuid, String name) {
        if (uuid == null || name == null) {
            return;
        }
        nameToUuid.put(name.toLowerCase(), uuid);
        uuidToName.put(uuid, name);
    }

    static String nameOf(UUID uuid) {
        String n = uuidToName.get(uuid);
        // Falls back to the first 8 characters of the uuid string, which is its first
        // hyphen-separated group, for players whose name was never seen.
        return n != null ? n : uuid.toString().substring(0, 8);
    }

    // ---- place system ----

    public class LightBlockPlaceSystem extends EntityEventSystem<EntityStore, PlaceBlockEvent> {
        /**
         * Subscribes to block placement events.
         */
        public LightBlockPlaceSystem() {
            super(PlaceBlockEvent.class);
        }

        @Override
        public void handle(
                int index,
                @Nonnull ArchetypeChunk<EntityStore> chunk,
                @Nonnull Store<EntityStore> store,
                @Nonnull CommandBuffer<EntityStore> cb,
                @Nonnull PlaceBlockEvent ev) {
            // Ignores placements that were already cancelled and any block other than the light
            // crystal.
            if (ev.isCancelled()) {
                return;
            }
            ItemStack item = ev.getItemInHand();
            if (item == null || !VISIBLE_BLOCK.equals(item.getItemId())) {
                return;
            }
            Vector3i t = ev.getTargetBlock();
            if (t == null) {
                return;
            }
            PlayerRef pr = chunk.getComponent(index, PlayerRef.getComponentType());
            if (pr == null) {
                return;
            }
            UUID uuid = pr.getUuid();

            // The cap counts recorded lights only; for example, with a limit of 100 and 100
            // recorded, the placement is cancelled, so the crystal is not used up.
            int have = countOf(uuid);
            if (have >= config.maxLightsPerPlayer) {
                ev.setCancelled(true);
                pr.sendMessage(Message.raw("Light limit reached (" + have + " / "
                        + config.maxLightsPerPlayer
                        + "). Remove a light first - /glight opens the menu."));
                return;
            }

            // The world comes from the store's external data; without one the placement goes ahead
            // but is never tracked.
            World world = store.getExternalData().getWorld();
            if (world == null) {
                return;
            }
            // Coordinates and world name are copied into locals for the delayed lambda.
            int x = t.x, y = t.y, z = t.z;
            String wn = world.getName();
            // Waits 50 ms on the shared scheduler, then moves to the world's thread before reading
            // the block. Only if the crystal is still there is it swapped for the light block,
            // recorded under the placer and saved. Exceptions are swallowed, so a failed swap
            // leaves no entry.
            HytaleServer.SCHEDULED_EXECUTOR.schedule(
                    () -> {
                        world.execute(
                                () -> {
                                    try {
                                        BlockType bt = WorldBlocks.getBlockType(world, x, y, z);
                                        if (bt == null || !VISIBLE_BLOCK.equals(bt.getId())) {
                                            return; // broken or replaced in the meantime
                                        }
                                        WorldBlocks.setBlock(world, x, y, z, LIGHT_BLOCK, 0);
                                        addLight(uuid, new LightPos(wn, x, y, z));
                                        saveData();
                                    } catch (Exception ignored) {
                                    }
                                });
                    },
                    50L,
                    TimeUnit.MILLISECONDS);
        }

        @Nullable
        @Override
        public Query<EntityStore> getQuery() {
            return Archetype.empty();
        }

        @Nonnull
        @Override
        public Set<Dependency<EntityStore>> getDependencies() {
            return RootDependency.lastSet();
        }
    }

    // ---- chat helpers ----

    // who /glight <sub> acts on: own uuid, or another player's (OP only)
    static UUID resolveTarget(CommandContext ctx, PlayerRef sender, OptionalArg<String> playerArg) {
        // With a player argument the sender must be an operator, and the name is looked up
        // case-insensitively among names cached since startup or loaded from data.json. On any
        // failure the sender is told why and null is returned, so callers just stop.
        if (playerArg.provided(ctx)) {
            if (!isOp(sender)) {
                ctx.sendMessage(Message.raw("Only OPs can manage other players' lights."));
                return null;
            }
            String name = playerArg.get(ctx);
            UUID t = nameToUuid.get(name.toLowerCase());
            if (t == null) {
                ctx.sendMessage(
                        Message.raw("Player '" + name + "' not found (must have been online since the server started)."));
                return null;
            }
            return t;
        }
        return sender.getUuid();
    }

    // ---- commands ----

    public static class GLightCommand extends AbstractPlayerCommand {
        /**
         * requireNoPermission lets any player run the command tree; the subcommands make their own
         * operator checks through resolveTarget or isOp.
         */
        public GLightCommand() {
            super("glight", "Light crystal menu");
            this.requireNoPermission();
            this.addSubCommand(new GLightRemoveCommand());
            this.addSubCommand(new GLightClearCommand());
            this.addSubCommand(new GLightListCommand());
            this.addSubCommand(new GLightGiveCommand());
        }

        @Override
        protected void execute(
                @Nonnull CommandContext ctx,
                @Nonnull Store<EntityStore> store,
                @Nonnull Ref<EntityStore> ref,
                @Nonnull PlayerRef pr,
                @Nonnull World world) {
            // Without a subcommand, /glight opens the main UI page for the caller.
            LightPageUtil.openPage(ref, store, new LightMainPage(pr));
        }
    }

    public static class GLightRemoveCommand extends AbstractPlayerCommand {
        private final OptionalArg<String> playerArg =
                withOptionalArg("player", "Target player (OP only)", ArgTypes.STRING);

        public GLightRemoveCommand() {
            super("remove", "Remove the nearest light");
            this.requireNoPermission();
        }

        @Override
        protected void execute(
                @Nonnull CommandContext ctx,
                @Nonnull Store<EntityStore> store,
                @Nonnull Ref<EntityStore> ref,
                @Nonnull PlayerRef pr,
                @Nonnull World world) {
            UUID uuid = resolveTarget(ctx, pr, playerArg);
            if (uuid == null) {
                return;
            }
            Actor src = new Actor(pr, world, ref, store);
            // Unassigned legacy entries are resolved first, so entries proven to be in this world
            // are matched by world from then on.
            resolveLegacy(uuid, world);
            LightPos target = nearestInWorld(uuid, src);
            if (target == null) {
                ctx.sendMessage(Message.raw("No lights in this world."));
                return;
            }
            removeLight(
                    uuid, target, src,
                    text -> pr.sendMessage(Message.raw(
                            text + " (" + countOf(uuid) + " / " + config.maxLightsPerPlayer + " placed)")));
        }
    }

    public static class GLightClearCommand extends AbstractPlayerCommand {
        private final OptionalArg<String> playerArg =
                withOptionalArg("player", "Target player (OP only)", ArgTypes.STRING);

        public GLightClearCommand() {
            super("clear", "Remove all lights in this world");
            this.requireNoPermission();
        }

        @Override
        protected void execute(
                @Nonnull CommandContext ctx,
                @Nonnull Store<EntityStore> store,
                @Nonnull Ref<EntityStore> ref,
                @Nonnull PlayerRef pr,
                @Nonnull World world) {
            UUID uuid = resolveTarget(ctx, pr, playerArg);
            if (uuid == null) {
                return;
            }
            Actor src = new Actor(pr, world, ref, store);
            // Same legacy resolution as remove, so entries proven to be in this world are treated
            // by their world and stale ones can be dropped.
            resolveLegacy(uuid, world);
            removeAllInWorld(uuid, src, text -> pr.sendMessage(Message.raw(text)));
        }
    }

    public static class GLightListCommand extends AbstractPlayerCommand {
        private final OptionalArg<String> playerArg =
                withOptionalArg("player", "Target player (OP only)", ArgTypes.STRING);

        public GLightListCommand() {
            super("list", "Show light budget");
            this.requireNoPermission();
        }

        @Override
        protected void execute(
                @Nonnull CommandContext ctx,
                @Nonnull Store<EntityStore> store,
                @Nonnull Ref<EntityStore> ref,
                @Nonnull PlayerRef pr,
                @Nonnull World world) {
            UUID uuid = resolveTarget(ctx, pr, playerArg);
            if (uuid == null) {
                return;
            }
            int have = countOf(uuid);
            // For example, with a limit of 100 and 37 placed this reports 63 remaining.
            ctx.sendMessage(Message.raw("Lights placed: " + have + " / " + config.maxLightsPerPlayer
                    + " (" + (config.maxLightsPerPlayer - have) + " remaining). /glight opens the menu."));
        }
    }

    public static class GLightGiveCommand extends AbstractPlayerCommand {
        private final OptionalArg<String> playerArg =
                withOptionalArg("player", "Target player", ArgTypes.STRING);

        public GLightGiveCommand() {
            super("give", "Give 16 light crystals (OP)");
            this.requireNoPermission();
        }

        @Override
        protected void execute(
                @Nonnull CommandContext ctx,
                @Nonnull Store<EntityStore> store,
                @Nonnull Ref<EntityStore> ref,
                @Nonnull PlayerRef pr,
                @Nonnull World world) {
            // The operator check is done here because the command is registered without a
            // permission requirement.
            if (!isOp(pr)) {
                ctx.sendMessage(Message.raw("Only OPs can use /glight give."));
                return;
            }
            String target = playerArg.provided(ctx) ? playerArg.get(ctx) : pr.getUsername();
            // Hands off to the server's own give command, issued as the sender, with a fixed
            // quantity of 16; the confirmation below is sent right after dispatching it.
            CommandManager.get()
                    .handleCommand(pr, "give " + target + " " + VISIBLE_BLOCK + " --quantity=16");
            ctx.sendMessage(Message.raw("Gave 16 Light Crystals to " + target + "."));
        }
    }

    // ---- persistence ----

    // data.json v4: {"version":4,"lights":{"<uuid>":[{"w","x","y","z"}]},"names":{"<uuid>":"Name"}}
    static synchronized void saveData() {
        // Synchronized so saves from different world threads run one at a time and do not write
        // the temp file at the same time. Each list is copied, empty lists are skipped, and the
        // JSON goes to a temp file that is then moved over data.json in one step, so data.json is
        // never half written. Any failure, including a filesystem that cannot do an atomic move,
        // is only logged.
        try {
            Files.createDirectories(dataDir);
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            SaveFile sf = new SaveFile();
            for (Map.Entry<UUID, List<LightPos>> e : playerLights.entrySet()) {
                if (!e.getValue().isEmpty()) {
                    sf.lights.put(e.getKey().toString(), new ArrayList<>(e.getValue()));
                }
            }
            for (Map.Entry<UUID, String> e : uuidToName.entrySet()) {
                sf.names.put(e.getKey().toString(), e.getValue());
            }
            Path tmp = dataDir.resolve("data.json.tmp");
            Files.write(tmp, gson.toJson(sf).getBytes(StandardCharsets.UTF_8));
            Files.move(
                    tmp,
                    dataDir.resolve("data.json"),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception e) {
            log("saveData failed: " + e.getMessage());
        }
    }

    @SuppressWarnings("unchecked")
    static void loadData() {
        // A missing file or a JSON root that is not an object leaves the maps empty.
        Path f = dataDir.resolve("data.json");
        if (!Files.exists(f)) {
            return;
        }
        try {
            JsonElement root = JsonParser.parseString(new String(Files.readAllBytes(f), StandardCharsets.UTF_8));
            if (!root.isJsonObject()) {
                return;
            }
            JsonObject obj = root.getAsJsonObject();
            Gson gson = new Gson();
            int total = 0, legacyNoWorld = 0;

            // Files with both keys are read as the current layout; anything else is read as the
            // old layout of uuid to coordinate lists.
            if (obj.has("version") && obj.has("lights")) {
                // v4: positions with world name
                SaveFile sf = gson.fromJson(obj, SaveFile.class);
                for (Map.Entry<String, List<LightPos>> e : sf.lights.entrySet()) {
                    // Wrapped in a copy-on-write list so later adds and removals behave like lists
                    // made by addLight.
                    List<LightPos> l = new CopyOnWriteArrayList<>(e.getValue());
                    // A key that is not a valid uuid throws and ends the load through the outer
                    // catch, keeping whatever was loaded before it.
                    playerLights.put(UUID.fromString(e.getKey()), l);
                    total += l.size();
                    for (LightPos p : l) {
                        if (p.w == null) {
                            legacyNoWorld++; // world still unknown, resolved on use
                        }
                    }
                }
                if (sf.names != null) {
                    for (Map.Entry<String, String> e : sf.names.entrySet()) {
                        // Here a bad uuid key skips only that one name.
                        try {
                            rememberName(UUID.fromString(e.getKey()), e.getValue());
                        } catch (Exception ignored) {
                        }
                    }
                }
            } else {
                // v3 layout: {"<uuid>":[[x,y,z],...]} - one-time migration, worlds get
                // assigned lazily via resolveLegacy() on first use
                Map<String, List<int[]>> legacy =
                        gson.fromJson(obj, new TypeToken<Map<String, List<int[]>>>() {}.getType());
                if (legacy != null) {
                    for (Map.Entry<String, List<int[]>> e : legacy.entrySet()) {
                        List<LightPos> l = new CopyOnWriteArrayList<>();
                        for (int[] p : e.getValue()) {
                            // Triples shorter than three numbers, and null entries, are dropped;
                            // extra numbers beyond the third are ignored.
                            if (p != null && p.length >= 3) {
                                l.add(new LightPos(null, p[0], p[1], p[2]));
                            }
                        }
                        playerLights.put(UUID.fromString(e.getKey()), l);
                        total += l.size();
                        legacyNoWorld += l.size();
                    }
                }
                // The old file is copied before saveData overwrites data.json in the new layout,
                // so the old data can still be recovered.
                Files.copy(f, dataDir.resolve("data.json.pre_v4"), StandardCopyOption.REPLACE_EXISTING);
                saveData(); // rewrites as v4
                log("migrated data.json from v3 layout (" + total + " lights, backup data.json.pre_v4)");
            }
            // Counts entries whose world is still unknown, for example from an old-layout file or
            // a new-layout file saved before resolveLegacy assigned them.
            log("loaded " + total + " lights for " + playerLights.size() + " players"
                    + (legacyNoWorld > 0 ? " (" + legacyNoWorld + " without world - verified on use)" : ""));
        } catch (Exception e) {
            log("loadData failed: " + e.getMessage());
        }
    }
}
