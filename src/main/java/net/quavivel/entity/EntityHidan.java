/*
 * Defines a boss-profile ninja mob that registers in the TeamAkatsuki list and fights through
 * NYDOAIBrainNinjaEntity with the HIDAN preset. Melee hits mark the victim and apply an effect,
 * whether they come from m_7327_ or from taijutsu impacts that were not cleanly blocked. The blood
 * ritual jutsu may only target that marked entity within 48 blocks; it costs this mob 4 damage and
 * deals 12 to 20. The marked target is also offered to the brain as the preferred target.
 */
package net.quavivel.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.quavivel.ModConfig;
import net.quavivel.ai.NYDOAIActionInstance;
import net.quavivel.ai.NYDOAIActionMarker;
import net.quavivel.ai.NYDOAIBrainNinjaEntity;
import net.quavivel.ai.NYDOAICombatContext;
import net.quavivel.ai.NYDOAIJutsuDescriptor;
import net.quavivel.ai.NYDOAINinjaPresets;
import net.quavivel.ai.NYDOAIProfiles;
import net.quavivel.combat.attack.CombatAttack;
import net.quavivel.combat.guard.GuardResult;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;

public class EntityHidan {
	public static final int ENTITYID = 528;
	public static final int ENTITYID_RANGED = 529;

	private EntityHidan() {}

	/**
	 * Spawning is turned off when SPAWN_WEIGHT_HIDAN is 0 or less; otherwise the standard
	 * Mob.m_217057_ check decides.
	 */
	public static boolean checkHidanSpawnRules(EntityType<EntityCustom> type,
			ServerLevelAccessor level, MobSpawnType spawnType,
			BlockPos pos, RandomSource random) {
		return ModConfig.SPAWN_WEIGHT_HIDAN > 0 && Mob.m_217057_(type, level, spawnType, pos, random);
	}


public static class EntityCustom extends NYDOAIBrainNinjaEntity{
    /**
     * Set on each new mark and never cleared here; its liveness, range and attackability are
     * checked again each time it is used.
     */
    @Nullable
    private LivingEntity markedTarget;

    static {
        if (!EntityNinjaMob.TeamAkatsuki.contains(EntityCustom.class)){
            EntityNinjaMob.TeamAkatsuki.add(EntityCustom.class);
        }
    }

    public EntityCustom(EntityType<? extends EntityCustom> type, Level level) {
		super(type, level, 150, NYDOAINinjaPresets.HIDAN, NYDOAIProfiles.NINJA_BOSS);
        this.m_21409_(EquipmentSlot.MAINHAND, 0.0F);
	}

	public EntityCustom(Level level) {
		this(ModEntities.HIDAN.get(), level);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return EntityNinjaMob.Base.createAttributes()
				.m_22268_(Attributes.f_22278_, 0.5D)
				.m_22268_(Attributes.f_22279_, 0.5D)
				.m_22268_(Attributes.f_22281_, 10.0D)
                .m_22268_(Attributes.f_22276_, 160.0D)
                ;
	}

    @Nullable
    @Override
	public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType, @Nullable SpawnGroupData spawnData, @Nullable CompoundTag compound) {
        var itemstack = new ItemStack(ModItems.AKATSUKI_ROBE_BODY.get());
        // The robe gets collarOpen set to true in its tag before it is equipped.
        itemstack.m_41784_().m_128379_("collarOpen", true);
        this.m_8061_(EquipmentSlot.CHEST, itemstack);
        // The scythe goes into inventory slot 0 and into the MAINHAND slot as two separate stacks.
        this.setItemToInventory(new ItemStack(ModItems.SCYTHE_HIDAN.get()), 0);
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.SCYTHE_HIDAN.get()));
		return super.m_6518_(level, difficulty, spawnType, spawnData, compound);
	}

    @Override
    protected boolean isHostileNinja() {
        return true;
    }

    @Override
    public boolean m_7327_(Entity entity) {
        var result = super.m_7327_(entity);
        // Only a hit the base reports as successful, on a living entity, with the level's m_5776_
        // false, marks the victim.
        if (!this.m_9236_().m_5776_() && result && entity instanceof LivingEntity living) {
            this.markForRitual(living);
        }
        return result;
    }

    @Override
    public void nydoAIOnTaijutsuImpact(CombatAttack attack, LivingEntity target, GuardResult guard) {
        // Hits that were blocked without breaking the guard are ignored; a null guard counts as
        // unblocked.
        if (target == null || guard != null && guard.blocked() && !guard.broken()) {
            return;
        }
        this.markForRitual(target);
    }

    private void markForRitual(LivingEntity target) {
        // Only live, attackable targets are marked, so allies never become the ritual target; the
        // mark effect lasts 60 ticks at amplifier 1.
        if (target == null || !target.m_6084_() || !this.nydoAICanAttack(target)) {
            return;
        }
        this.markedTarget = target;
        target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, false, true));
    }

    @Override
    public boolean nydoAICanUseJutsu(NYDOAIJutsuDescriptor jutsu, @Nullable LivingEntity target) {
        // The blood ritual is the only jutsu this mob allows. Its target must be the exact marked
        // entity, alive and attackable, with m_20280_ at most 2304, which is 48 squared.
        return jutsu != null
                && NYDOAINinjaPresets.HIDAN_BLOOD_RITUAL_ID.equals(jutsu.id())
                && target != null
                && target.m_6084_()
                && target == this.markedTarget
                && this.nydoAICanAttack(target)
                && this.m_20280_(target) <= 48.0D * 48.0D;
    }

    @Override
    public boolean nydoAITryCastJutsu(NYDOAIJutsuDescriptor jutsu, LivingEntity target) {
        if (!this.nydoAICanUseJutsu(jutsu, target)) {
            return false;
        }
        // The cast costs this mob 4 damage from the same source, then deals 12 plus up to 8 to the
        // target. Only if that hit lands does the target get a longer, stronger effect (80 ticks,
        // amplifier 2). Success is reported even if the target took no damage.
        this.m_9236_().m_5594_(null, this.m_20183_(), ModSounds.HIDAN.get(), SoundSource.HOSTILE, 1.6F, 1.0F);
        this.m_6469_(this.m_269291_().m_269425_(), 4.0F);
        var hurt = target.m_6469_(this.m_269291_().m_269425_(), 12.0F + this.f_19796_.m_188501_() * 8.0F);
        if (hurt) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 2, false, false, true));
        }
        return true;
    }

    @Override
    public boolean nydoAITryApplyJutsuHit(NYDOAIJutsuDescriptor jutsu, NYDOAIActionInstance action, NYDOAIActionMarker marker, LivingEntity victim) {
        // No jutsu hit is handled by this mob; every call returns false.
        return false;
    }

    @Nullable
    @Override
    public LivingEntity nydoAIPreferredTarget() {
        // Uses the same checks as the ritual, minus the jutsu id, so the brain is steered toward
        // the entity the ritual can hit.
        if (this.markedTarget != null
                && this.markedTarget.m_6084_()
                && this.m_20280_(this.markedTarget) <= 48.0D * 48.0D
                && this.nydoAICanAttack(this.markedTarget)) {
            return this.markedTarget;
        }
        return null;
    }

    @Override
    public double nydoAIJutsuUtility(NYDOAIJutsuDescriptor jutsu, NYDOAICombatContext<? extends Mob> context) {
        // Scores 3.0 only for the ritual aimed at the marked target; range and liveness are left
        // to nydoAICanUseJutsu.
        return NYDOAINinjaPresets.HIDAN_BLOOD_RITUAL_ID.equals(jutsu.id()) && context.target() == this.markedTarget ? 3.0D : 0.0D;
    }

    @Override
    public float nydoAITaijutsuDamageMultiplier() {
        return 1.35F;
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        // The roll must fall below 0.18 plus 0.05 per looting level; looting 3 gives a threshold
        // of 0.33.
        if (this.f_19796_.m_188501_() < 0.18F + looting * 0.05F) {
            this.m_19983_(new ItemStack(ModItems.SCYTHE_HIDAN.get()));
        }
    }
}
}
