// Stand-in for DataFixerUpper's RecordCodecBuilder: a codec for a record, read from and written to a map of its fields.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/** Reads an {@code F} from a record's map, and writes the part of an {@code O} it covers into one. */
public final class RecordCodecBuilder<O, F> {
    private final Function<Map<?, ?>, DataResult<F>> decoder;
    private final BiFunction<O, Map<String, Object>, DataResult<Map<String, Object>>> encoder;

    private RecordCodecBuilder(Function<Map<?, ?>, DataResult<F>> decoder,
                               BiFunction<O, Map<String, Object>, DataResult<Map<String, Object>>> encoder) {
        this.decoder = decoder;
        this.encoder = encoder;
    }

    /** One field: read through {@code field}, written from what {@code getter} gives. */
    public static <O, F> RecordCodecBuilder<O, F> field(MapCodec<F> field, Function<O, F> getter) {
        return new RecordCodecBuilder<>(field::decode, (o, map) -> field.encode(getter.apply(o), map));
    }

    /** The codec for records of type {@code O}, from the fields {@code builder} groups. */
    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return new Codec<>() {
            @Override
            public DataResult<O> parse(Object input) {
                if (!(input instanceof Map<?, ?> map)) return DataResult.error("Not a map: " + input);
                return record.decoder.apply(map);
            }

            @Override
            public DataResult<Object> encodeStart(O value) {
                return record.encoder.apply(value, new LinkedHashMap<>()).map(map -> map);
            }
        };
    }

    public static final class Instance<O> {
        /**
         * Groups a single field only in this stub, whereas DataFixerUpper's Instance.group has
         * overloads for up to sixteen fields.
         */
        public <F1> P1<O, F1> group(RecordCodecBuilder<O, F1> f1) {
            return new P1<>(f1);
        }
    }

    public record P1<O, F1>(RecordCodecBuilder<O, F1> f1) {
        /** The whole record, made from the field's value by {@code function}. */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Function<F1, O> function) {
            return new RecordCodecBuilder<>(map -> f1.decoder.apply(map).map(function), f1.encoder);
        }
    }
}
