package net.quavivel.combat.action;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Taijutsu damage source used by hit-resolved live combat actions.
 */
public final class CombatDamageSources {
    /**
     * A registry key for the quavivel:taijutsu damage type. The type must exist in the world's
     * damage type registry.
     */
    public static final ResourceKey<DamageType> TAIJUTSU = ResourceKey.m_135785_(
            Registries.f_268580_, new ResourceLocation("quavivel", "taijutsu"));

    /**
     * The attacker is passed as both the direct and the causing entity of the damage source.
     */
    public static DamageSource taijutsu(LivingEntity attacker) {
        return new DamageSource(attacker.m_9236_().m_9598_()
                .m_175515_(Registries.f_268580_)
                .m_246971_(TAIJUTSU), attacker);
    }

    private CombatDamageSources() {
    }
}
