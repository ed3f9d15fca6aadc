// Stand-in for com.mojang.datafixers.kinds.Applicative (DataFixerUpper): combines Apps of one type constructor.
package com.mojang.datafixers.kinds;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface Applicative<F extends K1, Mu> {
    <A, R> App<F, R> map(Function<? super A, ? extends R> function, App<F, A> value);

    <A, B, R> App<F, R> apply2(BiFunction<A, B, R> function, App<F, A> a, App<F, B> b);
}
