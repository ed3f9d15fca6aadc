package com.solrilor.symbiote.ability;

import net.minecraftforge.event.entity.EntityEvent;

/** The hitbox of a player wearing the living armour. */
public final class LivingArmorSizing {
    /** Width and height factor of the deployed armour. */
    public static final float SCALE = 1.35F;

    private LivingArmorSizing() {}

    /**
     * Both sides take SCALE, e.g. 0.6 by 1.8 becomes 0.81 by 2.43; the true flag also recalculates
     * eye height.
     */
    public static void applyLargeDimensions(EntityEvent.Size event) {
        event.setNewSize(event.getNewSize().m_20388_(SCALE), true);
    }
}
