package com.solrilor.symbiote.entity;

import com.solrilor.symbiote.config.SymbioteConfig;
import com.solrilor.symbiote.tracker.SymbioteStrain;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * A wild symbiote riding a mob. The attachment lives in the mob's persistent data, so it survives
 * saving; the stat boost is an attribute modifier that {@link #reapply} puts back.
 */
public final class WildHost {
    private static final String KEY = "symbiote.wild_host";
    /**
     * The fixed UUIDs let boost find a modifier already present; new UUIDs would add a second
     * boost beside those saved on existing mobs.
     */
    private static final UUID HEALTH_BOOST = UUID.fromString("5b0e3a52-7c1f-4d0e-9a43-1f2c7d9e6a10");
    private static final UUID DAMAGE_BOOST = UUID.fromString("5b0e3a52-7c1f-4d0e-9a43-1f2c7d9e6a11");

    private WildHost() {}

    public static boolean enabled() {
        return SymbioteConfig.WILD_HOSTS.get();
    }

    public static boolean isInfected(LivingEntity entity) {
        return entity.getPersistentData().m_128441_(KEY);
    }

    /** The host's strain, or null if it is not infected or the stored name is unknown. */
    public static SymbioteStrain strainOf(LivingEntity entity) {
        if (!isInfected(entity)) return null;
        String name = entity.getPersistentData().m_128469_(KEY).m_128461_("Strain");
        // Matched by name rather than with valueOf, so an unknown stored name gives null instead
        // of throwing.
        for (SymbioteStrain s : SymbioteStrain.values()) if (s.name().equals(name)) return s;
        return null;
    }

    /**
     * Any earlier attachment on the mob is replaced, along with its strain and start time.
     */
    public static void infect(Mob mob, SymbioteStrain strain, long gameTime) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Strain", strain.name());
        tag.m_128356_("Since", gameTime);
        mob.getPersistentData().m_128365_(KEY, tag);
        reapply(mob);
        // Health is filled after the boost, so the mob starts at the raised maximum.
        mob.m_21153_(mob.m_21233_());
    }

    /** Adds the stat boost again where it is missing, e.g. after the mob was loaded. */
    public static void reapply(Mob mob) {
        // MULTIPLY_BASE adds amount times the base: a base of 20 becomes 30 here, and a base
        // damage of 4 becomes 5 on the next line.
        boost(mob.m_21051_(Attributes.f_22276_), HEALTH_BOOST, "Wild host health", 0.5D);
        boost(mob.m_21051_(Attributes.f_22281_), DAMAGE_BOOST, "Wild host damage", 0.25D);
    }

    private static void boost(AttributeInstance attribute, UUID id, String name, double amount) {
        // A mob without the attribute, or one already boosted, is left unchanged, so reapply can
        // run any number of times.
        if (attribute == null || attribute.m_22111_(id) != null) return;
        attribute.m_22125_(new AttributeModifier(id, name, amount, AttributeModifier.Operation.MULTIPLY_BASE));
    }
}
