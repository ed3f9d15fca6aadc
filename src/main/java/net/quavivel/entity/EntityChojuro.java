/*
 * Builds a hostile ninja mob on NYDOAIBrainNinjaEntity with the CHOJURO preset and the standard
 * ninja profile, plus a static spawn check. The check refuses outright when
 * ModConfig.SPAWN_WEIGHT_CHOJURO is zero or below, so config can switch the mob off, and otherwise
 * defers to Mob.m_217057_. m_6518_ equips a Hiramekarei sword before the superclass finishes its
 * setup. m_7472_ adds a chance-based extra sword on top of what the superclass does.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.quavivel.ModConfig;
import net.quavivel.ai.NYDOAIBrainNinjaEntity;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;

public class EntityChojuro
{
    public static final int ENTITYID = 522;
    public static final int ENTITYID_RANGED = 523;

    public static boolean checkChojuroSpawnRules(EntityType<EntityCustom> chojuro, ServerLevelAccessor level, MobSpawnType mobSpawnType, BlockPos blockPos, RandomSource rand)
    {
        // Short-circuit order matters: with a non-positive weight, m_217057_ is never called.
        return ModConfig.SPAWN_WEIGHT_CHOJURO > 0 && Mob.m_217057_(chojuro, level, mobSpawnType, blockPos, rand);
    }

    public static class EntityCustom extends NYDOAIBrainNinjaEntity
    {
        public EntityCustom(EntityType<? extends EntityCustom> type, Level level)
        {
            super(type, level, 120, NYDOAINinjaPresets.CHOJURO, NYDOAIProfiles.NINJA_STANDARD);
            this.m_21409_(EquipmentSlot.MAINHAND, 0.0f);
        }

        public EntityCustom(Level level)
        {
            // Resolves the registered CHOJURO type through ModEntities, so the registry must be
            // populated before this constructor runs.
            this(ModEntities.CHOJURO.get(), level);
        }

        public static AttributeSupplier.Builder createAttributes()
        {
            // Starts from EntityNinjaMob.Base's attribute set and overrides three values on top of
            // it (10.0, 0.5 and 12).
            return EntityNinjaMob.Base.createAttributes().m_22268_(Attributes.f_22278_, 10.0D).m_22268_(Attributes.f_22279_, 0.5D).m_22268_(Attributes.f_22281_, 12D);
        }

        @Override
        @Nullable
        public SpawnGroupData m_6518_(ServerLevelAccessor world, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData livingdata, @Nullable CompoundTag tag)
        {
            // Spawns with the Hiramekarei sword both stored and held in the main hand
            this.setItemToInventory(new ItemStack(ModItems.HIRAMEKAREI_SWORD.get()), 0);
            // Two separate ItemStack instances are created, so the stored copy and the held copy
            // are not the same object.
            this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.HIRAMEKAREI_SWORD.get()));
            // Delegates last, so the superclass setup runs with the sword already in place, and
            // its return value is passed straight through.
            return super.m_6518_(world, difficulty, reason, livingdata, tag);
        }

        @Override
        protected boolean isHostileNinja()
        {
            return true;
        }

        @Override
        public boolean m_7307_(Entity entityIn)
        {
            // Besides whatever the superclass accepts, Zabuza Momochi and Kisame Hoshigaki custom
            // entities also make this return true.
            return super.m_7307_(entityIn) || entityIn instanceof EntityZabuzaMomochi.EntityCustom || entityIn instanceof EntityKisameHoshigaki.EntityCustom;
        }

        @Override
        public float m_6100_()
        {
            // Two draws are subtracted and scaled by 0.2 around 1.9. For example, draws 0.8 and
            // 0.3 give 1.9 + 0.5 × 0.2 = 2.0, and equal draws give exactly 1.9.
            return 1.9f + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2f;
        }

        @Override
        protected void m_7472_(DamageSource source, int looting, boolean recently)
        {
            super.m_7472_(source, looting, recently);

            // The threshold grows by 0.04 per looting level: looting 0 gives 0.12, and looting 3
            // gives 0.12 + 0.12 = 0.24.
            if (this.f_19796_.m_188501_() < 0.12f + looting * 0.04f)
            {
                this.m_19983_(new ItemStack(ModItems.HIRAMEKAREI_SWORD.get()));
            }
        }
    }

    /**
     * The outer class only groups the nested entity and static members, so it is never
     * instantiated.
     */
    private EntityChojuro()
    {
    }
}
