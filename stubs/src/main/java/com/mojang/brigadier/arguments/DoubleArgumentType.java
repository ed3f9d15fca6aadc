// Stand-in for com.mojang.brigadier.arguments.DoubleArgumentType (host library; no real behaviour beyond what the mod calls).
package com.mojang.brigadier.arguments;

public class DoubleArgumentType {
}
