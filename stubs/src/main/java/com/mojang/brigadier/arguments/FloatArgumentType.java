// Stand-in for com.mojang.brigadier.arguments.FloatArgumentType (host library; no real behaviour beyond what the mod calls).
package com.mojang.brigadier.arguments;

public class FloatArgumentType {
}
