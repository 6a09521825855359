// Stand-in for the game server's API (stubs/, see README): a codec read under a key; the third argument has no effect here.
package com.hypixel.hytale.codec;

public class KeyedCodec<T> {
    private final String key;
    private final Codec<T> codec;

    public KeyedCodec(String key, Codec<T> codec) {
        this.key = key;
        this.codec = codec;
    }

    public KeyedCodec(String key, Codec<T> codec, boolean required) {
        this(key, codec);
    }

    public String getKey() {
        return key;
    }

    public T decode(String raw) {
        return codec.decode(raw);
    }
}
