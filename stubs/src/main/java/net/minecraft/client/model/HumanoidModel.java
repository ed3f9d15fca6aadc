// Stand-in for net.minecraft.client.model.HumanoidModel (host library; no real behaviour beyond what the mod calls).
package net.minecraft.client.model;

public class HumanoidModel<T> {
    public static class ArmPose { }
}
