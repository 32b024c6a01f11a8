// Stand-in for DataFixerUpper's Codec: turns a value into a plain form (maps, lists, strings, numbers) and back.
package com.mojang.serialization;

/**
 * Unlike DataFixerUpper's, parse and encodeStart take no DynamicOps.
 */
public interface Codec<A> {
    /** Reads a value from its plain form. */
    DataResult<A> parse(Object input);

    /** Writes a value in its plain form. */
    DataResult<Object> encodeStart(A value);

    /** This codec as the named entry of a map. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
