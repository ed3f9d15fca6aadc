// Stand-in for com.mojang.datafixers.kinds.Applicative (DataFixerUpper): combines Apps of one type constructor.
package com.mojang.datafixers.kinds;

import java.util.function.Function;

public interface Applicative<F extends K1, Mu> {
    <A, R> App<F, R> map(Function<? super A, ? extends R> function, App<F, A> value);
}
