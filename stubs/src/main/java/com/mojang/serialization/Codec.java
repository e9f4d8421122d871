// Stand-in for DataFixerUpper's Codec (the real library is not available here).
package com.mojang.serialization;

import java.util.List;
import java.util.function.Function;

public interface Codec<A> {

    Codec<String> STRING = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }

        @Override
        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return self.encodeStart(ops, from.apply(input));
            }

            @Override
            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).map(to);
            }
        };
    }

    /**
     * Encoding or decoding stops at the first failing element and turns the whole list into an
     * error with only that element's message; the real list codec keeps the other elements as a
     * partial result and gathers every error.
     */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                try {
                    return DataResult.success(ops.createList(input.stream().map(a -> self.encodeStart(ops, a).getOrThrow())));
                } catch (IllegalStateException e) {
                    return DataResult.error(e::getMessage);
                }
            }

            @Override
            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                try {
                    return DataResult.success(ops.getStream(input).getOrThrow().map(t -> self.parse(ops, t).getOrThrow()).toList());
                } catch (IllegalStateException e) {
                    return DataResult.error(e::getMessage);
                }
            }
        };
    }
}
