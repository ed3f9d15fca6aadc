// Stand-in for net.minecraft.world.entity.ai.control.FlyingMoveControl (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity.ai.control;

public class FlyingMoveControl {
}
