// Stand-in for net.minecraft.world.level.entity.EntityTypeTest (host library; no real behaviour beyond what the mod calls).
package net.minecraft.world.level.entity;

public class EntityTypeTest {
}
