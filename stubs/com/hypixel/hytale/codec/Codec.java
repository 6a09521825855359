// Stand-in for the game server's API (stubs/, see README): turns the text of one event field into a value.
package com.hypixel.hytale.codec;

public interface Codec<T> {
    Codec<String> STRING = raw -> raw;

    T decode(String raw);
}
