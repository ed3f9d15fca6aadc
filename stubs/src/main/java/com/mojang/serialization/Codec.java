// Stand-in for com.mojang.serialization.Codec (host library; no real behaviour beyond what the mod calls).
package com.mojang.serialization;

public class Codec<T> {
}
