// Stand-in for the game server's API (stubs/, see README): the host. main loads the plug-in named by manifest.json with the data folder
// <server dir>/mods/<Group>_<Name>, calls setup and start, runs the console lines read from
// standard input (see README), prints what players are told, the pages they see and the log,
// and calls shutdown on "stop" or at the end. After each line it waits until the queued and
// delayed work has run.
package com.hypixel.hytale.server.core;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.event.events.ecs.PlaceBlockEvent;
import com.hypixel.hytale.server.core.inventory.ItemStack;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.modules.interaction.interaction.config.server.OpenCustomUIInteraction;
import com.hypixel.hytale.server.core.permissions.PermissionsModule;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.plugin.JavaPluginInit;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.joml.Vector3d;
import org.joml.Vector3i;

public class HytaleServer {
    private static final AtomicInteger PENDING = new AtomicInteger();
    private static HytaleServer instance;

    /**
     * Unlike the server's own executor, every one-shot schedule call here is counted in PENDING so
     * execute can wait for it, and a RuntimeException it throws is printed instead of staying
     * inside the returned future. Other scheduling methods are not counted.
     */
    public static final ScheduledThreadPoolExecutor SCHEDULED_EXECUTOR =
            new ScheduledThreadPoolExecutor(1, daemon("scheduler")) {
                @Override
                public ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit) {
                    return super.schedule(track(task), delay, unit);
                }
            };

    private final PrintStream out;
    private final Universe universe = new Universe();
    private final PermissionsModule permissions = new PermissionsModule();
    private final JavaPlugin plugin;

    public HytaleServer(Path serverDir, PrintStream out) throws Exception {
        instance = this;
        this.out = out;
        new CommandManager();
        JsonObject manifest = JsonParser.parseReader(new InputStreamReader(
                HytaleServer.class.getClassLoader().getResourceAsStream("manifest.json"), StandardCharsets.UTF_8))
                .getAsJsonObject();
        Path dataDir = serverDir.resolve("mods").resolve(
                manifest.get("Group").getAsString() + "_" + manifest.get("Name").getAsString());
        plugin = Class.forName(manifest.get("Main").getAsString()).asSubclass(JavaPlugin.class)
                .getConstructor(JavaPluginInit.class).newInstance(new JavaPluginInit(dataDir));
        plugin.load();
        awaitIdle();
    }

    public static HytaleServer get() {
        return instance;
    }

    public static void main(String[] args) throws Exception {
        HytaleServer server = new HytaleServer(Path.of(args.length > 0 ? args[0] : "server"), System.out);
        server.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
    }

    public static ThreadFactory daemon(String name) {
        return r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        };
    }

    /** Counts the task as pending until it has run, and prints what it throws. */
    public static Runnable track(Runnable task) {
        PENDING.incrementAndGet();
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                get().print("[ERROR] " + e);
            } finally {
                PENDING.decrementAndGet();
            }
        };
    }

    public void print(String line) {
        out.println(line);
    }

    /** Runs console lines until "stop" or the end, then shuts down. */
    public void run(BufferedReader in) throws IOException, InterruptedException {
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            execute(line);
        }
        stop();
    }

    /** Runs one console line and waits until the work it queued or delayed has run. */
    public void execute(String line) throws InterruptedException {
        try {
            handle(line.trim());
        } catch (RuntimeException e) {
            print("[ERROR] cannot run \"" + line + "\": " + e);
        }
        awaitIdle();
    }

    public void stop() {
        plugin.unload();
        universe.shutdown();
        print("[INFO] server stopped");
    }

    private static void awaitIdle() throws InterruptedException {
        while (PENDING.get() > 0) {
            Thread.sleep(5);
        }
    }

    private void handle(String line) throws InterruptedException {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "":
                return;
            case "join":
                // With no coordinates, a player joins world default at 0 64 0, which is the point
                // the page tests measure distances from; no real client connects.
                join(w[1], w.length > 2 ? w[2] : "default",
                        w.length > 5 ? new Vector3d(num(w[3]), num(w[4]), num(w[5])) : new Vector3d(0, 64, 0));
                return;
            case "op":
                permissions.addPermission(uuidOf(w[1]), "*");
                print("[INFO] " + w[1] + " is now OP");
                return;
            case "block":
                World world = universe.getWorld(w[1]);
                int x = num(w[2]), y = num(w[3]), z = num(w[4]);
                print("block " + w[1] + " " + x + " " + y + " " + z + " = " + (world == null ? "(world not loaded)"
                        : world.getChunk(ChunkUtil.indexChunkFromBlock(x, z)).getBlockType(x, y, z).getId()));
                return;
            case "wait":
                Thread.sleep(Long.parseLong(w[1]));
                return;
            default:
                PlayerRef player = universe.getPlayer(w[0]);
                if (player == null || w.length < 2) {
                    print("[ERROR] not a console line, or " + w[0] + " is not online: " + line);
                } else if (w[1].startsWith("/")) {
                    CommandManager.get().handleCommand(player, line.substring(line.indexOf('/') + 1));
                } else {
                    player.getWorld().execute(() -> act(player, w));
                }
        }
    }

    private void join(String name, String worldName, Vector3d position) {
        if (universe.getPlayer(name) != null) {
            print("[ERROR] " + name + " is already online");
            return;
        }
        World world = universe.getOrCreateWorld(worldName);
        PlayerRef player = new PlayerRef(uuidOf(name), name, world);
        world.execute(() -> {
            Store<EntityStore> store = world.getEntityStore();
            Ref<EntityStore> ref = store.addEntity();
            store.putComponent(ref, PlayerRef.getComponentType(), player);
            store.putComponent(ref, Player.getComponentType(), new Player(player));
            store.putComponent(ref, TransformComponent.getComponentType(), new TransformComponent(position));
            player.setReference(ref);
        });
        universe.addPlayer(player);
        print("[INFO] " + name + " joined " + worldName);
    }

    /** A player's own action, on the player's world thread. */
    private void act(PlayerRef player, String[] w) {
        String name = player.getUsername();
        Store<EntityStore> store = player.getWorld().getEntityStore();
        Ref<EntityStore> ref = player.getReference();
        Player p = store.getComponent(ref, Player.getComponentType());
        switch (w[1]) {
            case "place":
                place(player, p, w[2], new Vector3i(num(w[3]), num(w[4]), num(w[5])));
                break;
            case "at":
                store.getComponent(ref, TransformComponent.getComponentType()).getPosition()
                        .set(num(w[2]), num(w[3]), num(w[4]));
                break;
            case "click":
                List<String> selector = new ArrayList<>();
                List<String> text = new ArrayList<>();
                for (String word : Arrays.copyOfRange(w, 2, w.length)) {
                    (word.startsWith("#") ? selector : text).add(word);
                }
                p.getPageManager().click(String.join(" ", selector), String.join(" ", text));
                break;
            case "use":
                InteractiveCustomUIPage<?> page = OpenCustomUIInteraction.createPage(w[2], player);
                if (page == null) {
                    print("[ERROR] no page registered under " + w[2]);
                } else {
                    p.getPageManager().openCustomPage(ref, store, page);
                }
                break;
            case "inv":
                print("[" + name + "] inventory: " + p.contents());
                break;
            default:
                print("[ERROR] unknown action: " + String.join(" ", w));
        }
    }

    /** Fires PlaceBlockEvent; unless it is cancelled, sets the block and takes one item. */
    private void place(PlayerRef player, Player p, String item, Vector3i at) {
        int slot = p.slotOf(item);
        int blockIndex = BlockType.getAssetMap().getIndex(item);
        if (slot < 0 || blockIndex < 0) {
            print("[" + player.getUsername() + "] cannot place " + item + ": none held, or not a block");
            return;
        }
        PlaceBlockEvent event = new PlaceBlockEvent(new ItemStack(item, 1), at);
        player.getWorld().getEntityStore().invoke(player.getReference(), event);
        if (!event.isCancelled()) {
            // The block is set at the requested spot with settings 0, with no check of reach or of
            // what already stands there, and the PlaceBlockEvent's fields are not read back apart
            // from whether it was cancelled.
            player.getWorld().getChunk(ChunkUtil.indexChunkFromBlock(at.x, at.z)).setBlock(at.x, at.y, at.z, blockIndex, 0);
            p.takeOne(slot);
        }
    }

    private static int num(String s) {
        return Integer.parseInt(s);
    }

    /** The same name gets the same uuid in every run. */
    public static UUID uuidOf(String name) {
        // Real players bring their account's uuid; here it is the name-based (type 3) UUID of the
        // name's UTF-8 bytes, so tests can compute a player's key without a server.
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
    }
}
