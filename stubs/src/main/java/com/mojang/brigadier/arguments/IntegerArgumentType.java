// Stand-in for com.mojang.brigadier.arguments.IntegerArgumentType (host library; no real behaviour beyond what the mod calls).
package com.mojang.brigadier.arguments;

public class IntegerArgumentType {
}
