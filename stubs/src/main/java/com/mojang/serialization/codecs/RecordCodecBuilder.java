// Stand-in for com.mojang.serialization.codecs.RecordCodecBuilder (DataFixerUpper): builds a record codec from its
// fields and constructor. The resulting codec keeps its field list; nothing is decoded here.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.kinds.K1;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    public static final class Mu<O> implements K1 {
    }

    private final List<MapCodec<?>> fields;

    private RecordCodecBuilder(List<MapCodec<?>> fields) {
        this.fields = fields;
    }

    /**
     * The getter is dropped and only the field is kept, unlike DataFixerUpper, which keeps the
     * getter to encode the record.
     */
    public static <O, F> RecordCodecBuilder<O, F> field(MapCodec<F> codec, Function<O, F> getter) {
        return new RecordCodecBuilder<>(List.of(codec));
    }

    public static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return new RecordCodec<>(record.fields);
    }

    /** the codec of a whole record */
    public record RecordCodec<O>(List<MapCodec<?>> fields) implements Codec<O> {
    }

    public static final class Instance<O> implements Applicative<Mu<O>, Instance<O>> {
        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        @Override
        public <A, R> App<Mu<O>, R> map(Function<? super A, ? extends R> function, App<Mu<O>, A> value) {
            return new RecordCodecBuilder<>(unbox(value).fields);
        }

        /**
         * The function is ignored and only the field lists are joined, so no record is ever built.
         */
        @Override
        public <A, B, R> App<Mu<O>, R> apply2(BiFunction<A, B, R> function, App<Mu<O>, A> a, App<Mu<O>, B> b) {
            List<MapCodec<?>> fields = new ArrayList<>(unbox(a).fields);
            fields.addAll(unbox(b).fields);
            return new RecordCodecBuilder<>(List.copyOf(fields));
        }
    }
}
