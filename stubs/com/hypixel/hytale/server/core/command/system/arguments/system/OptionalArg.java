// Stand-in for the game server's API (stubs/, see README): an optional --name=value argument.
package com.hypixel.hytale.server.core.command.system.arguments.system;

import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.arguments.types.ArgumentType;

public class OptionalArg<T> {
    private final String name;
    private final ArgumentType<T> type;

    public OptionalArg(String name, ArgumentType<T> type) {
        this.name = name;
        this.type = type;
    }

    public boolean provided(CommandContext ctx) {
        return ctx.getRawArg(name) != null;
    }

    public T get(CommandContext ctx) {
        return type.parse(ctx.getRawArg(name));
    }
}
