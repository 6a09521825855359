// Stand-in for the game server's API (stubs/, see README): builds an object from the keyed fields of an event; absent keys leave the field unset.
package com.hypixel.hytale.codec.builder;

import com.hypixel.hytale.codec.KeyedCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

public class BuilderCodec<T> {
    private final Supplier<T> factory;
    private final List<BiConsumer<T, Map<String, String>>> fields;

    private BuilderCodec(Supplier<T> factory, List<BiConsumer<T, Map<String, String>>> fields) {
        this.factory = factory;
        this.fields = fields;
    }

    public static <T> Builder<T> builder(Class<T> type, Supplier<T> factory) {
        return new Builder<>(factory);
    }

    public T decode(Map<String, String> data) {
        T value = factory.get();
        for (BiConsumer<T, Map<String, String>> field : fields) {
            field.accept(value, data);
        }
        return value;
    }

    public static class Builder<T> {
        private final Supplier<T> factory;
        private final List<BiConsumer<T, Map<String, String>>> fields = new ArrayList<>();

        Builder(Supplier<T> factory) {
            this.factory = factory;
        }

        /**
         * The getter is dropped, so this stub can only decode; the library's BuilderCodec also
         * encodes each field by reading it through the getter.
         */
        public <F> Field<T, F> append(KeyedCodec<F> codec, BiConsumer<T, F> setter, Function<T, F> getter) {
            return new Field<>(this, codec, setter);
        }

        public BuilderCodec<T> build() {
            return new BuilderCodec<>(factory, List.copyOf(fields));
        }
    }

    public static class Field<T, F> {
        private final Builder<T> parent;
        private final KeyedCodec<F> codec;
        private final BiConsumer<T, F> setter;

        Field(Builder<T> parent, KeyedCodec<F> codec, BiConsumer<T, F> setter) {
            this.parent = parent;
            this.codec = codec;
            this.setter = setter;
        }

        public Builder<T> add() {
            parent.fields.add((value, data) -> {
                String raw = data.get(codec.getKey());
                if (raw != null) {
                    setter.accept(value, codec.decode(raw));
                }
            });
            return parent;
        }
    }
}
