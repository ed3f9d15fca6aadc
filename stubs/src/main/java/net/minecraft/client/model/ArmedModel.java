// Stand-in for net.minecraft.client.model.ArmedModel (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.model;

public class ArmedModel {
}
