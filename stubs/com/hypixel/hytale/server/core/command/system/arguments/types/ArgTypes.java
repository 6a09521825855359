// Stand-in for the game server's API (stubs/, see README): the argument types.
package com.hypixel.hytale.server.core.command.system.arguments.types;

public final class ArgTypes {
    public static final ArgumentType<String> STRING = raw -> raw;

    private ArgTypes() {}
}
