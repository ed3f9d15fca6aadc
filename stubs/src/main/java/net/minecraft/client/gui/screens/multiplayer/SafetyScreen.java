// Stand-in for net.minecraft.client.gui.screens.multiplayer.SafetyScreen (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.gui.screens.multiplayer;

public class SafetyScreen {
}
