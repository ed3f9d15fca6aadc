/*
 * The effect adds a flat attack-damage modifier. A static hurt-event handler looks for this effect
 * on a melee attacker and fires an AirPunch from it. AirPunch narrows the base blast: only blocks
 * of hardness 1.5 or less qualify, no particles are drawn along the cone, and an entity hit is
 * pushed, not damaged.
 */
package net.quavivel.potion;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.ModConfig;
import net.quavivel.procedure.ProcedureAirPunch;
import net.quavivel.procedure.ProcedureUtils;

/**
 * Chakra-enhanced strength: +3 attack damage per level, and every melee blow of the affected
 * entity sends an air blast ahead of the fist, reaching (level) x CHAKRA_ENHANCED_STRENGTH_POWER_
 * MULITPLIER x 4 blocks.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public class ChakraEnhancedStrengthEffect extends MobEffect {
    /**
     * A fixed UUID lets the game find and remove this modifier when the effect ends.
     */
    private static final String ATTACK_MODIFIER_UUID = "4a1c3f53-7d5e-4a8b-9c1e-2f6d7b8e9a01";

    public ChakraEnhancedStrengthEffect() {
        super(MobEffectCategory.BENEFICIAL, 0x7FB8FF);
        // The amount is scaled by amplifier plus one, so level II adds 6 attack damage.
        this.m_19472_(Attributes.f_22281_, ATTACK_MODIFIER_UUID, 3.0D, AttributeModifier.Operation.ADDITION);
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        Entity direct = event.getSource().m_7640_();
        // Direct and causing entity must be the same living entity, so projectiles do not trigger
        // a blast. Client-side events are skipped.
        if (!(direct instanceof LivingEntity attacker) || direct != event.getSource().m_7639_() || attacker.m_9236_().m_5776_())
            return;
        for (MobEffectInstance effect : attacker.m_21220_()) {
            if (effect.m_19544_() instanceof ChakraEnhancedStrengthEffect) {
                // Example: amplifier 1 (level II) with a multiplier of 1.0 gives a range of
                // (1+1)*1*4 = 8 blocks and a far radius of 2.
                double range = (effect.m_19564_() + 1) * ModConfig.CHAKRA_ENHANCED_STRENGTH_POWER_MULITPLIER * 4.0D;
                new AirPunch(attacker.m_9236_()).execute(attacker, range, range * 0.25D);
                // Only the first matching instance fires; returning ends the loop.
                return;
            }
        }
    }

    /** The blast of a chakra-strengthened blow: pushes what it meets and cracks soft blocks. */
    public static class AirPunch extends ProcedureAirPunch {
        public AirPunch(Level level) {
            // Allows blocks up to hardness 1.5, below the base limit of 2.
            this.blockHardnessLimit = 1.5F;
            this.particlesDuring = false;
        }

        @Override
        protected void attackEntityFrom(Entity player, Entity target) {
            // Replaces the base hit: no damage, only pushEntity with the blast length plus one and
            // a factor of 1.0.
            ProcedureUtils.pushEntity(player, target, this.getRange(0) + 1.0D, 1.0F);
        }
    }
}
