// Stand-in for com.mojang.brigadier.Command (host library; no real behaviour beyond what the mod calls).
package com.mojang.brigadier;

public class Command<T> {
}
