/*
 * Runs a short-lived fire technique that follows its caster, holding a point just in front of the
 * caster's eyes. On each server tick it starts a tracking fire effect once, and every tenth tick
 * sets fire to nearby non-allied living entities around the caster. The caster's entity id and the
 * capped range are synced entity data. The visual scale, the burn radius and the replay sent to
 * players are all derived from that range, and the entity removes itself after 110 ticks.
 */
package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.vfx.NydoPersistentVfxSource;
import net.quavivel.vfx.NydoVfx;
import net.quavivel.vfx.nydofire.NydoFireVfx;

public class EntityHidingInAsh extends Entity implements ItemJutsu.IJutsu, NydoPersistentVfxSource {
    /**
     * Caps both the stored range and the power the callback reports as its maximum.
     */
    private static final float MAX_EFFECTIVE_RANGE = 20F;
    private static final int ASH_FIRE_SECONDS = 8;
    private static final int ASH_BURN_INTERVAL = 10;

    private static final EntityDataAccessor<Integer> USER_ID = SynchedEntityData.m_135353_(EntityHidingInAsh.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> RANGE = SynchedEntityData.m_135353_(EntityHidingInAsh.class, EntityDataSerializers.f_135029_);
    /**
     * Server-side flag, not synced or saved, that keeps the tracking effect to one start and stops
     * replays before that start.
     */
    private boolean nydoVfxStarted;

    public EntityHidingInAsh(EntityType<? extends EntityHidingInAsh> entityTypeIn, Level worldIn) {
        super(entityTypeIn, worldIn);
        // Marks the entity as having no physics, so its per-tick repositioning is not blocked by
        // blocks.
        this.f_19794_ = true;
    }

    public EntityHidingInAsh(LivingEntity userIn, double rangeIn) {
        this(ModEntities.HIDING_IN_ASH.get(), userIn.m_9236_());
        this.setUser(userIn);
        this.setRange((float)rangeIn);
        this.setIdlePosition();
        // The 110-tick duration matches the self-removal check in the tick method, and its last
        // two flags turn off the ambient and visible options.
        userIn.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 110, 0, false, false));
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.KATON;
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(USER_ID, -1);
        this.f_19804_.m_135372_(RANGE, 1F);
    }

    private void setUser(LivingEntity userIn) {
        this.f_19804_.m_135381_(USER_ID, userIn.m_19879_());
    }

    private LivingEntity getUser() {
        Entity entity = this.m_9236_().m_6815_(this.f_19804_.m_135370_(USER_ID));
        if(entity instanceof LivingEntity)
            return (LivingEntity)entity;
        // Returns null when the id matches no entity or a non-living one, for example the default
        // of -1 before any user is set.
        return null;
    }

    private void setRange(float rangeIn) {
        // For example, a power of 25 is stored as 20.
        this.f_19804_.m_135381_(RANGE, Math.min(rangeIn, MAX_EFFECTIVE_RANGE));
    }

    private float getRange() {
        return this.f_19804_.m_135370_(RANGE);
    }

    private void setIdlePosition() {
        LivingEntity user = this.getUser();
        if(user != null) {
            Vec3 look = user.m_20252_(1F);
            final double height_offset = -0.2;
            // Places the entity one unit along the look vector from eye height, lowered by 0.2.
            this.m_6034_(user.m_20185_() + look.f_82479_, user.m_20186_() + user.m_20192_() + look.f_82480_ + height_offset, user.m_20189_() + look.f_82481_);
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        this.setIdlePosition();

        LivingEntity user = this.getUser();
        // Falls back to +Z when the user is gone, so the motion and the effect still get a
        // direction.
        Vec3 direction = user == null ? new Vec3(0F, 0F, 1F) : user.m_20252_(1F);
        if(!this.m_9236_().m_5776_()) {
            this.m_20256_(direction);
            if (!this.nydoVfxStarted) {
                this.nydoVfxStarted = true;
                Entity visualAnchor = user == null ? this : user;
                NydoVfx.playTracking(this.m_9236_(), NydoFireVfx.HIDING_IN_ASH, visualAnchor.m_20182_(), direction, visualAnchor, this, this.nydoVfxScale(), 0);
            }

            // Matches ticks 5, 15 and so on up to 105, which is 11 ignitions over the lifetime.
            if (user != null && this.f_19797_ % ASH_BURN_INTERVAL == 5)
                this.igniteEnemiesInAsh(user);
        }

        // Removes the entity on tick 111.
        if(this.f_19797_ > 110)
            this.m_146870_();
    }

    private void igniteEnemiesInAsh(LivingEntity user) {
        // Range 10 gives scale 2 and radius 3.2. Range 20 gives scale 4 and 6.4, which is clamped
        // to 5.
        double radius = Mth.m_14008_(1.6D * this.nydoVfxScale(), 1.4D, 5.0D);
        // The box is centred on the user rather than on this entity, with a fixed vertical reach
        // of 1.2.
        AABB area = user.m_20191_().m_82377_(radius, 1.2D, radius);
        double radiusSqr = radius * radius;
        for (LivingEntity target : this.m_9236_().m_45976_(LivingEntity.class, area)) {
            if (target == user || target.m_5825_() || target.m_7307_(user) || user.m_7307_(target))
                continue;
            // The squared-distance test cuts the box's corners down to a sphere around the user's
            // position.
            if (user.m_20280_(target) > radiusSqr)
                continue;

            target.m_20254_(ASH_FIRE_SECONDS);
        }
    }

    private float nydoVfxScale() {
        // Divides the range by 5 and clamps it to 0.35–4, for example the default range 1 gives
        // 0.35.
        return Mth.m_14036_(this.getRange() / 5.0F, 0.35F, 4.0F);
    }

    @Override
    public void replayNydoVfx(ServerPlayer player) {
        // Sends nothing before the first server tick has started the effect or after removal.
        if (!this.nydoVfxStarted || this.m_213877_())
            return;
        LivingEntity user = this.getUser();
        Vec3 direction = user == null ? new Vec3(0F, 0F, 1F) : user.m_20252_(1F);
        Entity visualAnchor = user == null ? this : user;
        NydoVfx.sendTo(player, NydoFireVfx.HIDING_IN_ASH, visualAnchor.m_20182_(), direction, visualAnchor, this, this.nydoVfxScale(), 0);
    }

    @Override
    protected void m_7378_(CompoundTag compound) {
    }

    @Override
    protected void m_7380_(CompoundTag compound) {
    }

    public static class Jutsu implements ItemJutsu.IJutsuCallback {
        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
            SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:hiding_in_ash"));
            if(sound != null)
                entity.m_9236_().m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, SoundSource.NEUTRAL, 5F, 1F);
            // The power becomes the range, and the constructor caps it at 20.
            entity.m_9236_().m_7967_(new EntityHidingInAsh(entity, power));
            return true;
        }
        @Override
        public float getPowerupDelay() { return 15F; }
        @Override
        public float getMaxPower() { return MAX_EFFECTIVE_RANGE; }
    }
}
