// Stand-in for com.mojang.brigadier.context.CommandContext (host library; no real behaviour beyond what the mod calls).
package com.mojang.brigadier.context;

public class CommandContext<T> {
}
