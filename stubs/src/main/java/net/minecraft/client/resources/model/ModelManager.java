// Stand-in for net.minecraft.client.resources.model.ModelManager (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.resources.model;

public class ModelManager {
}
