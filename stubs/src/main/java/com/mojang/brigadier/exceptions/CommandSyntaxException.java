// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException (host library; no real behaviour beyond what the mod calls).
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException {
}
