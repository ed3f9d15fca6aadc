// Stand-in for net.minecraft.world.entity.EntityDimensions (Minecraft 1.20.1): width/height of an entity.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;

public class EntityDimensions {
    public final float f_20377_;
    public final float f_20378_;
    private final boolean fixed;

    public EntityDimensions(float width, float height, boolean fixed) {
        this.f_20377_ = width;
        this.f_20378_ = height;
        this.fixed = fixed;
    }

    public static EntityDimensions m_20395_(float width, float height) { return new EntityDimensions(width, height, false); }
    public static EntityDimensions m_20398_(float width, float height) { return new EntityDimensions(width, height, true); }

    public EntityDimensions m_20388_(float factor) {
        return fixed || factor == 1.0F ? this : m_20395_(f_20377_ * factor, f_20378_ * factor);
    }

    public AABB m_20393_(net.minecraft.world.phys.Vec3 pos) { return m_20384_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    public AABB m_20384_(double x, double y, double z) {
        double h = f_20377_ / 2.0D;
        return new AABB(x - h, y, z - h, x + h, y + f_20378_, z + h);
    }
}
