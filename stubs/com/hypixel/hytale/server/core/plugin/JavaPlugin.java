// Stand-in for the game server's API (stubs/, see README): the base of a plug-in; the server calls setup, start and shutdown.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.logger.HytaleLogger;
import com.hypixel.hytale.server.core.command.system.CommandManager;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.nio.file.Path;

public abstract class JavaPlugin {
    private final Path dataDirectory;
    private final HytaleLogger logger = new HytaleLogger();

    protected JavaPlugin(JavaPluginInit init) {
        this.dataDirectory = init.dataDirectory;
    }

    protected void setup() {}

    protected void start() {}

    protected void shutdown() {}

    public final void load() {
        setup();
        start();
    }

    public final void unload() {
        shutdown();
    }

    public Path getDataDirectory() {
        return dataDirectory;
    }

    public HytaleLogger getLogger() {
        return logger;
    }

    public ComponentRegistry<EntityStore> getEntityStoreRegistry() {
        return Universe.get().getEntityStoreRegistry();
    }

    public CommandManager getCommandRegistry() {
        return CommandManager.get();
    }
}
