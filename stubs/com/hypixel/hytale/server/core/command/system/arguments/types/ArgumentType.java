// Stand-in for the game server's API (stubs/, see README): turns an argument's text into a value.
package com.hypixel.hytale.server.core.command.system.arguments.types;

public interface ArgumentType<T> {
    T parse(String raw);
}
