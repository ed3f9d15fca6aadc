// Stand-in for net.minecraft.client.model.geom.ModelPart (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.model.geom;

public class ModelPart {
    public static class Cube { }
}
