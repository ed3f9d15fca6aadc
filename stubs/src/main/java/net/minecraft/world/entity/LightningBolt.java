// Stand-in for net.minecraft.world.entity.LightningBolt (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.entity;

public class LightningBolt {
}
