// Stand-in for DataFixerUpper's MapCodec: a value stored under one key of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.Function;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    /**
     * Builds the field straight from a key name and a codec in this stub, unlike DataFixerUpper,
     * where MapCodec is abstract and usually comes from Codec.fieldOf.
     */
    public MapCodec(String name, Codec<A> codec) {
        this.name = name;
        this.codec = codec;
    }

    /** Reads the value under this key; a missing key is an error. */
    public DataResult<A> decode(Map<?, ?> input) {
        if (!input.containsKey(name)) return DataResult.error("No key " + name + " in " + input);
        return codec.parse(input.get(name));
    }

    /** Writes the value under this key of {@code into}. */
    public DataResult<Map<String, Object>> encode(A value, Map<String, Object> into) {
        return codec.encodeStart(value).map(plain -> {
            into.put(name, plain);
            return into;
        });
    }

    /** A record field read through this key and written from what {@code getter} gives. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.field(this, getter);
    }
}
