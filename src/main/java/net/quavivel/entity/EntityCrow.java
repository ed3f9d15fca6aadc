/*
 * Defines a short-lived crow built on the Bat entity that plays ModSounds.CROW_CALL from m_7515_
 * and returns null from m_7975_ and m_5592_. No code path here sets isReal, so m_6087_ reports
 * false and m_6469_ refuses every hit. Each m_8119_ call runs the superclass with f_19794_ set,
 * then counts lifeSpan down and calls m_146870_ once it reaches zero.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.level.Level;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;

public class EntityCrow
{
    public static final int ENTITYID = 119;
    public static final int ENTITYID_RANGED = 120;

    public static class EntityCustom extends Bat
    {
        private int lifeSpan;

        private boolean isReal = false;

        public EntityCustom(EntityType<? extends EntityCustom> type, Level level)
        {
            super(type, level);
            // Each instance gets its own value: 200 plus m_188503_(100). For example, a draw of 37
            // gives 237.
            lifeSpan = 200 + f_19796_.m_188503_(100);
        }

        public EntityCustom(Level level)
        {
            // Resolves the registered CROW type through ModEntities, so the registry must be
            // populated first.
            this(ModEntities.CROW.get(), level);
        }

        public static AttributeSupplier.Builder m_27455_()
        {
            // Reuses Bat's attribute set unchanged under the same static name.
            return Bat.m_27455_();
        }

        @Override
        @Nullable
        public SoundEvent m_7515_()
        {
            return ModSounds.CROW_CALL.get();
        }

        @Override
        @Nullable
        protected SoundEvent m_7975_(DamageSource source)
        {
            return null;
        }

        @Override
        @Nullable
        protected SoundEvent m_5592_()
        {
            return null;
        }

        @Override
        protected float m_6121_()
        {
            return 1.f;
        }

        @Override
        public boolean m_6087_()
        {
            return isReal;
        }

        @Override
        public boolean m_6469_(DamageSource source, float amount)
        {
            // Short-circuits: while isReal is false, the superclass is never consulted and the hit
            // returns false.
            return isReal && super.m_6469_(source, amount);
        }

        @Override
        public void m_8119_()
        {
            f_19794_ = true; // passes through blocks during the tick

            super.m_8119_();

            f_19794_ = false; // collides with blocks again

            // Counting happens after the superclass call, so with lifeSpan 237 the crow is removed
            // at the end of its 237th m_8119_ call.
            --lifeSpan;

            if (lifeSpan <= 0)
            {
                m_146870_();
            }
        }
    }

    private EntityCrow()
    {
    }
}
