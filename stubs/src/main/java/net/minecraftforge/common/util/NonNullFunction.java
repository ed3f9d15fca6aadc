// Stand-in for net.minecraftforge.common.util.NonNullFunction (Forge 47).
package net.minecraftforge.common.util;

@FunctionalInterface
public interface NonNullFunction<T, R> {
    R apply(T t);
}
