// Stand-in for com.mojang.brigadier.builder.LiteralArgumentBuilder (host library; no real behaviour beyond what the mod calls).
package com.mojang.brigadier.builder;

public class LiteralArgumentBuilder<T> {
}
