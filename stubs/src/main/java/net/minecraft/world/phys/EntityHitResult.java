// Stand-in for net.minecraft.world.phys.EntityHitResult (Minecraft 1.20.1): a ray trace that met an entity.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    private final Entity entity;

    public EntityHitResult(Entity entity, Vec3 location) { super(location); this.entity = entity; }

    public Entity m_82443_() { return entity; }
    public Entity getEntity() { return entity; }
    @Override public Type m_6662_() { return Type.ENTITY; }
}
