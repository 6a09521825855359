// Stand-in for the game server's API (stubs/, see README): a command typed by a player, run on that player's world thread.
package com.hypixel.hytale.server.core.command.system.basecommands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.system.OptionalArg;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractPlayerCommand {
    private final String name;
    private final Map<String, AbstractPlayerCommand> subCommands = new ConcurrentHashMap<>();
    private boolean permissionRequired = true;

    protected AbstractPlayerCommand(String name, String description) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public AbstractPlayerCommand getSubCommand(String name) {
        return subCommands.get(name.toLowerCase());
    }

    public boolean isPermissionRequired() {
        return permissionRequired;
    }

    protected void requireNoPermission() {
        permissionRequired = false;
    }

    protected void addSubCommand(AbstractPlayerCommand command) {
        subCommands.put(command.getName(), command);
    }

    protected <T> OptionalArg<T> withOptionalArg(String name, String description, ArgumentType<T> type) {
        return new OptionalArg<>(name, type);
    }

    public void executeFor(CommandContext ctx) {
        PlayerRef player = ctx.getSender();
        World world = player.getWorld();
        world.execute(() -> execute(ctx, world.getEntityStore(), player.getReference(), player, world));
    }

    protected abstract void execute(
            CommandContext ctx, Store<EntityStore> store, Ref<EntityStore> ref, PlayerRef player, World world);
}
