// Stand-in for com.mojang.brigadier.suggestion.Suggestions (host library; no real behaviour beyond what the mod calls).
package com.mojang.brigadier.suggestion;

public class Suggestions {
}
