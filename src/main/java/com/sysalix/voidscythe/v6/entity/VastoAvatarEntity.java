package com.sysalix.voidscythe.v6.entity;

import com.sysalix.voidscythe.v6.system.HollowficationSystem;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Vasto Lorde body of a hollowfied player. Its mask index (as in HollowficationSystem.MASK_IDS,
 * 9 for Horn of Salvation) picks the model in VastoAvatarRenderer, and its owner is the player whose
 * Vasto run it belongs to. Both are synced and saved. When the avatar is destroyed it tells
 * HollowficationSystem, which ends that owner's Vasto run if this avatar is still the current one.
 */
public final class VastoAvatarEntity extends Monster implements GeoEntity {
    /**
     * A mask of 0 is the default before anything is set or loaded.
     */
    private static final EntityDataAccessor<Integer> MASK =
            SynchedEntityData.m_135353_(VastoAvatarEntity.class, EntityDataSerializers.f_135028_);
    /**
     * An avatar with no owner syncs as an empty Optional.
     */
    private static final EntityDataAccessor<Optional<UUID>> OWNER =
            SynchedEntityData.m_135353_(VastoAvatarEntity.class, EntityDataSerializers.f_135041_);
    /**
     * The animation names must match the ones in the avatar's animation file.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALK = RawAnimation.begin().thenLoop("walk");

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public VastoAvatarEntity(EntityType<? extends VastoAvatarEntity> type, Level level) {
        super(type, level);
        // No experience is dropped when the avatar is killed.
        this.f_21364_ = 0;
        // Keeps the avatar from despawning far from players.
        this.m_21530_();
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(MASK, 0);
        this.f_19804_.m_135372_(OWNER, Optional.empty());
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Health 300, attack damage 24, speed 0.32, follow range 48 and armor 12. Knockback
        // resistance 1 stops hits from pushing it.
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 300.0D)
                .m_22268_(Attributes.f_22281_, 24.0D)
                .m_22268_(Attributes.f_22279_, 0.32D)
                .m_22268_(Attributes.f_22277_, 48.0D)
                .m_22268_(Attributes.f_22284_, 12.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    public int mask() {
        return this.f_19804_.m_135370_(MASK);
    }

    public Optional<UUID> ownerId() {
        return this.f_19804_.m_135370_(OWNER);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Mask", this.mask());
        // The owner is written only when present, so an ownerless avatar loads back as ownerless.
        this.ownerId().ifPresent(owner -> tag.m_128362_("Owner", owner));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // A tag without Mask reads 0.
        this.f_19804_.m_135381_(MASK, tag.m_128451_("Mask"));
        this.f_19804_.m_135381_(OWNER, tag.m_128403_("Owner") ? Optional.of(tag.m_128342_("Owner")) : Optional.empty());
    }

    /**
     * Only a removal that destroys the avatar (killed or discarded) ends the run; being unloaded
     * with its chunk does not.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        super.m_142687_(reason);
        // Changing dimension does not destroy the avatar either, so it does not end the run.
        if (reason.m_146965_()) HollowficationSystem.avatarEnded(this);
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Walk and idle blend over 4 ticks when movement starts or stops.
        controllers.add(new AnimationController<>(this, "movement", 4,
                state -> state.setAndContinue(state.isMoving() ? WALK : IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }
}
