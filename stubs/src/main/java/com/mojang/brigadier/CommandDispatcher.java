// Stand-in for com.mojang.brigadier.CommandDispatcher (host library; no real behaviour beyond what the mod calls).
package com.mojang.brigadier;

public class CommandDispatcher<T> {
}
