// Stand-in for net.minecraft.client.gui.components.EditBox (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.gui.components;

public class EditBox {
}
