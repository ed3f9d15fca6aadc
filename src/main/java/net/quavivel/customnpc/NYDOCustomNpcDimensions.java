/*
 * Picks the collision size of a custom NPC: the registered entity's dimensions when the visual
 * mode is REGISTERED_ENTITY and they are supplied, otherwise the base dimensions, scaled by a
 * factor clamped to 0.5–2.0.
 */
package net.quavivel.customnpc;

import net.minecraft.world.entity.EntityDimensions;

/**
 * Resolves the entity dimensions of a custom NPC from its visual mode and scale.
 */
public final class NYDOCustomNpcDimensions {
    public static EntityDimensions resolve(EntityDimensions base, EntityDimensions registered,
            NYDOCustomNpcVisualMode visualMode, float collisionScale) {
        if (base == null) throw new IllegalArgumentException("NYDO base dimensions are required");
        // A non-finite scale becomes 1.0, and 5.0 is cut to 2.0.
        float safeScale = Float.isFinite(collisionScale)
                ? Math.max(0.5F, Math.min(2.0F, collisionScale)) : 1.0F;
        // With a null registered size, the base size is used even in REGISTERED_ENTITY mode.
        EntityDimensions source = visualMode == NYDOCustomNpcVisualMode.REGISTERED_ENTITY && registered != null
                ? registered : base;
        return source.m_20388_(safeScale);
    }

    private NYDOCustomNpcDimensions() {}
}
