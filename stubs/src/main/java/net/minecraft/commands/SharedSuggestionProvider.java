// Stand-in for net.minecraft.commands.SharedSuggestionProvider (host library; no real behaviour beyond what the mod calls).
package net.minecraft.commands;

public class SharedSuggestionProvider {
}
