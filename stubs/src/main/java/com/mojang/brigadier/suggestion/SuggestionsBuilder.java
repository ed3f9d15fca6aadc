// Stand-in for com.mojang.brigadier.suggestion.SuggestionsBuilder (host library; no real behaviour beyond what the mod calls).
package com.mojang.brigadier.suggestion;

public class SuggestionsBuilder {
}
