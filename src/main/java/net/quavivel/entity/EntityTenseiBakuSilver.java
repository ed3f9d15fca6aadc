/*
 * Keeps a floating entity just in front of its living user and, once its f_19797_ counter reaches
 * 20, fires the inner AirPunch from the user on every m_8119_ call until the counter passes
 * duration. The punch pushes entities and sometimes turns struck blocks into falling blocks held
 * up with m_20242_(true). Their ids go into liftedBlockIds, and the outer entity later lets them
 * fall, either one by one as they age or move, or all at once in m_142687_. The synced USER_ID and
 * POWER values set the position, reach and lifetime, and the nested Jutsu callback spawns one
 * entity per cast.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.Particles;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureAirPunch;
import net.quavivel.procedure.ProcedureSync;
import net.quavivel.procedure.ProcedureUtils;

public class EntityTenseiBakuSilver extends Entity implements ItemJutsu.IJutsu {
    /**
     * Holds the user's entity id and defaults to -1 in m_8097_, so getUser finds nobody until
     * setUser runs; as synced data, both sides can look the user up.
     */
    private static final EntityDataAccessor<Integer> USER_ID = SynchedEntityData.m_135353_(EntityTenseiBakuSilver.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Float> POWER = SynchedEntityData.m_135353_(EntityTenseiBakuSilver.class, EntityDataSerializers.f_135029_);

    private final AirPunch airPunch = new AirPunch();
    private final List<Integer> liftedBlockIds = new ArrayList<>();
    private int duration;

    public EntityTenseiBakuSilver(EntityType<? extends EntityTenseiBakuSilver> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public EntityTenseiBakuSilver(Level level) {
        this(ModEntities.TENSEI_BAKU_SILVER.get(), level);
    }

    /**
     * Stores user and power before placing the entity, because setIdlePosition reads the user back
     * through USER_ID. The cast binds to power alone, so power 10.5 gives a duration of 10*4+20 =
     * 60, the same as the base power 10.
     */
    public EntityTenseiBakuSilver(LivingEntity user, float power) {
        this(user.m_9236_());
        this.setUser(user);
        this.setPower(power);
        this.duration = (int) power * 4 + 20;

        this.setIdlePosition();
    }

    @Override
    protected void m_8097_() {
        // Defaults used until setUser and setPower run or saved data is read: no user (-1) and
        // power 10.
        this.f_19804_.m_135372_(USER_ID, -1);
        this.f_19804_.m_135372_(POWER, 10.0F);
    }

    private void setUser(LivingEntity user) {
        this.f_19804_.m_135381_(USER_ID, user.m_19879_());
    }

    /**
     * Returns null when no entity has the stored id, including the default -1, or when the entity
     * found is not a LivingEntity; every caller skips the user-dependent work in that case.
     */
    public LivingEntity getUser() {
        final Entity e = this.m_9236_().m_6815_(this.f_19804_.m_135370_(USER_ID));
        return e instanceof LivingEntity living ? living : null;
    }

    public float getPower() {
        return this.f_19804_.m_135370_(POWER);
    }

    private void setPower(float power) {
        this.f_19804_.m_135381_(POWER, power);
    }

    public int getDuration() {
        return this.duration;
    }

    @Override
    public ItemJutsu.JutsuEnum.Type getJutsuType() {
        return ItemJutsu.JutsuEnum.Type.TENSEIGAN;
    }

    /**
     * Uses only the horizontal parts of the look vector, putting the entity one look step ahead
     * and 0.6 above the user, with the user's m_146908_ value and 0 as angles. For example, look
     * (0,0,1) and user at (10,64,5) give (10,64.6,6).
     */
    private void setIdlePosition() {
        final LivingEntity user = this.getUser();

        if (user != null) {
            final Vec3 look = user.m_20252_(1.0F);
            final Vec3 pos = user.m_20182_().m_82520_(look.f_82479_, 0.6D, look.f_82481_);
            this.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, user.m_146908_(), 0.0F);
        }
    }

    /**
     * Follows the user on every call. At f_19797_ 1 it sets the synced ForceBipedBowPose tag and
     * plays the charge sound; from 2 to 19 it only follows. From 20 onward it punches every call
     * and plays the wind sound when f_19797_ % 40 == 20, so at 20, 60, 100 and so on. The server
     * removes the entity once f_19797_ exceeds duration, even when the user is gone.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        final LivingEntity user = this.getUser();

        if (user != null) {
            this.setIdlePosition();

            if (this.f_19797_ == 1) {
                ProcedureSync.EntityNBTTag.setAndSync(user, "ForceBipedBowPose", true);

                final SoundEvent s = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:tenseiblastcharge"));
                if (s != null)
                    this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), s, SoundSource.NEUTRAL, 2.0F, 1.0F);
            }
            else if (this.f_19797_ >= 20) {
                if (this.f_19797_ % 40 == 20) {
                    // Places the sound along the user's look at half the power from the entity, so
                    // power 10 puts it 5 blocks out.
                    final Vec3 at = this.m_20182_().m_82549_(user.m_20252_(1.0F).m_82490_(getPower() * 0.5F));
                    final SoundEvent s = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel:wind"));
                    if (s != null)
                        this.m_9236_().m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, s, SoundSource.NEUTRAL, 4.0F, 1.0F);
                }

                // Range equals the power and radius is a tenth of it, so power 20 reaches 20 with
                // radius 2.
                this.airPunch.execute(user, this.getPower(), this.getPower() * 0.1D);
                this.releaseLiftedBlocksWhenMoving();
            }
        }

        if (!this.m_9236_().m_5776_() && this.f_19797_ > this.duration)
            this.m_146870_();
    }

    /**
     * Runs on the server only. Ids whose entity is gone, dead or not a FallingBlockEntity are
     * dropped from the list. A live block is let fall and dropped once its own f_19797_ reaches 5
     * or its squared speed exceeds 0.01 (a speed above 0.1). Removing through the iterator lets
     * entries go while looping.
     */
    private void releaseLiftedBlocksWhenMoving() {
        if (this.m_9236_().m_5776_()) return;

        for (final Iterator<Integer> it = this.liftedBlockIds.iterator(); it.hasNext();) {
            final Entity entity = this.m_9236_().m_6815_(it.next());
            if (entity instanceof FallingBlockEntity falling && falling.m_6084_()) {
                // keep young, still blocks floating; let the rest fall
                if (falling.f_19797_ >= 5 || falling.m_20184_().m_82556_() > 0.01D) {
                    falling.m_20242_(false);
                    it.remove();
                }
            }
            else {
                it.remove();
            }
        }
    }

    /**
     * Clears the ForceBipedBowPose tag set at f_19797_ 1, so the user's pose does not outlive the
     * entity.
     */
    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        final LivingEntity user = this.getUser();

        if (!this.m_9236_().m_5776_() && user != null)
            ProcedureSync.EntityNBTTag.removeAndSync(user, "ForceBipedBowPose");

        // Any blocks still floating are let fall so they land instead of hovering.
        if (!this.m_9236_().m_5776_()) {
            for (final Integer id : this.liftedBlockIds) {
                if (this.m_9236_().m_6815_(id) instanceof FallingBlockEntity falling && falling.m_6084_())
                    falling.m_20242_(false);
            }
            this.liftedBlockIds.clear();
        }

        super.m_142687_(reason);
    }

    /**
     * Reads duration unconditionally, so a tag without it gives 0 and the removal check in m_8119_
     * passes as soon as f_19797_ is above 0. Power keeps its default 10 when absent. The user id
     * is not written in m_7380_, so a loaded entity has no user and neither follows nor punches.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
        this.duration = tag.m_128451_("duration");
        if (tag.m_128441_("power")) {
            this.setPower(tag.m_128457_("power"));
        }
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("duration", this.duration);
        tag.m_128350_("power", this.getPower());
    }

    /**
     * Not static, so it can reach the outer entity's level, random source and liftedBlockIds. Each
     * instance is built with a block hardness limit of 1.0 and no particles during the punch.
     */
    public class AirPunch extends ProcedureAirPunch {
        private boolean griefing = true;

        public AirPunch() {
            this.blockHardnessLimit = 1.0F;
            this.particlesDuring = false;
        }

        @Override
        public void execute(Entity player, double range, double radius) {
            // Re-reads the mob-griefing event for this user on every execute, so
            // processAffectedBlock sees the current result.
            this.griefing = ForgeEventFactory.getMobGriefingEvent(EntityTenseiBakuSilver.this.m_9236_(), player);
            super.execute(player, range, radius);
        }

        /**
         * Emits 25 smoke particles from a point 2 blocks along the look and 1.5 above the player's
         * position. Each gets a random factor in [0.2, 1.0) that scales its speed along the look
         * to that share of an eighth of the range, plus per-axis spread of up to 7.5% of the far
         * radius either way. The last int grows as the factor shrinks: 0.2 gives 80, and values
         * near 1 give 16.
         */
        @Override
        protected void preExecuteParticles(Entity player) {
            final Vec3 look = player.m_20252_(1.0F);
            final Vec3 base = look.m_82490_(2.0D).m_82520_(player.m_20185_(), player.m_20186_() + 1.5D, player.m_20189_());

            for (int i = 1; i <= 25; ++i) {
                final double randomScale = (EntityTenseiBakuSilver.this.f_19796_.m_188500_() * 0.8D + 0.2D);
                final Vec3 v = look.m_82490_(randomScale * this.getRange(0) * 0.125D);

                Particles.spawnParticle(player.m_9236_(), Particles.Types.SMOKE, base.f_82479_, base.f_82480_, base.f_82481_, 1, 0.0D, 0.0D, 0.0D,
                    v.f_82479_ + ((EntityTenseiBakuSilver.this.f_19796_.m_188500_() - 0.5D) * this.getFarRadius(0) * 0.15D),
                    v.f_82480_ + ((EntityTenseiBakuSilver.this.f_19796_.m_188500_() - 0.5D) * this.getFarRadius(0) * 0.15D),
                    v.f_82481_ + ((EntityTenseiBakuSilver.this.f_19796_.m_188500_() - 0.5D) * this.getFarRadius(0) * 0.15D),
                    new int[] {0x80C0C0C0, 90 + EntityTenseiBakuSilver.this.f_19796_.m_188503_(20), (int) (16 / randomScale )});
            }

            // Always at least one whirlpool; range 2 gives 10. Particle i moves at i/whirlCount
            // times a fifth of the range along the look, so the last reaches a fifth of the range.
            final int whirlCount = Math.max(1, (int) (this.getRange(0) * 5));
            for (int i = 1; i <= whirlCount; ++i) {
                final Vec3 v = look.m_82490_(i * this.getRange(0) / whirlCount * 0.2D);

                Particles.spawnParticle(player.m_9236_(), Particles.Types.WHIRLPOOL, base.f_82479_, base.f_82480_, base.f_82481_, 1, 0.0D, 0.0D, 0.0D,
                    v.f_82479_, v.f_82480_, v.f_82481_,
                    new int[] {0x40C0C0C0, 20 + (int) ((float) i / whirlCount * this.getFarRadius(0) * 25.0D), 20});
            }
        }

        @Override
        protected void attackEntityFrom(Entity player, Entity target) {
            // Falling blocks get 1.0 as the last push argument and every other target gets 2.0,
            // with the range as the push strength.
            ProcedureUtils.pushEntity(player, target, this.getRange(0),
                target instanceof FallingBlockEntity ? 1.0F : 2.0F);
        }

        @Override
        protected boolean processAffectedBlock(Entity player, BlockPos pos) {
            // With griefing allowed and terrain changes permitted, each affected block has a
            // 1-in-10 chance to become a FallingBlockEntity held with m_20242_(true). Its id is
            // kept so the outer entity can let it fall later. The method returns false in every
            // case.
            if (this.griefing && EntityTenseiBakuSilver.this.f_19796_.m_188503_(10) == 0 && ProcedureUtils.canJutsuModifyTerrain(player.m_9236_())) {
                final FallingBlockEntity falling = FallingBlockEntity.m_201971_(player.m_9236_(), pos, player.m_9236_().m_8055_(pos));
                falling.f_31943_ = false;
                falling.m_20242_(true);
                EntityTenseiBakuSilver.this.liftedBlockIds.add(falling.m_19879_());
            }
            return false;
        }

        @Override
        protected float getBreakChance(BlockPos pos, Entity player, double range) {
            return 0.0F;
        }
    }

    /**
     * Spawns one entity per cast in the caster's level with the given power, and reports base
     * power 10, powerup delay 20 and maximum 60. At power 60 the entity lasts 60*4+20 = 260 and
     * the punch reaches 60 with radius 6.
     */
    public static class Jutsu implements ItemJutsu.IJutsuCallback {
        @Override
        public boolean createJutsu(ItemStack stack, LivingEntity entity, float power) {
            entity.m_9236_().m_7967_(new EntityTenseiBakuSilver(entity, power));
            return true;
        }

        @Override
        public float getBasePower() {
            return 10.0F;
        }

        @Override
        public float getPowerupDelay() {
            return 20.0F;
        }

        @Override
        public float getMaxPower() {
            return 60.0F;
        }
    }
}
