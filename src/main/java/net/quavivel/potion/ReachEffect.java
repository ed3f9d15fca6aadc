/*
 * Raises both entity and block reach while active, using attribute modifiers alone with no tick
 * logic.
 */
package net.quavivel.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.common.ForgeMod;

public class ReachEffect extends MobEffect {

    public static final String REACH_MODIFIER = "0a0f65da-11f0-4219-9dc9-dab0efa743c0";
    public ReachEffect() {
        super(MobEffectCategory.BENEFICIAL, -1);
        // The same UUID string serves both attributes, one modifier each. The +1.0 is scaled by
        // amplifier + 1, so amplifier 2 adds 3.
        m_19472_(ForgeMod.ENTITY_REACH.get(), REACH_MODIFIER, 1.0, AttributeModifier.Operation.ADDITION);
        m_19472_(ForgeMod.BLOCK_REACH.get(), REACH_MODIFIER, 1.0, AttributeModifier.Operation.ADDITION);
    }

    public boolean m_6584_(int duration, int amplifier) {
        return true;
    }
}
