// Stand-in for net.minecraftforge.client.settings.KeyConflictContext (host library; no real behaviour beyond what the mod calls).
package net.minecraftforge.client.settings;

public class KeyConflictContext {
}
