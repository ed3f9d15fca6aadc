// Stand-in for com.mojang.brigadier.arguments.StringArgumentType (host library; no real behaviour beyond what the mod calls).
package com.mojang.brigadier.arguments;

public class StringArgumentType {
}
