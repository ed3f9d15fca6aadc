// Stand-in for com.mojang.serialization.Codec (DataFixerUpper): names how a value is (de)serialised. The mod only
// declares and registers codecs (loot modifiers, structures); nothing is encoded or decoded through them here.
package com.mojang.serialization;

public interface Codec<T> {
    /** this codec as the named field of a record */
    default MapCodec<T> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
