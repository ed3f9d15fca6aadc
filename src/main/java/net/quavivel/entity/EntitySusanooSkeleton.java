/*
 * Defines a two-form Susanoo entity (a cage by default, a taller skeleton when FULL_BODY is set)
 * together with a Forge event hook that diverts damage from the rider onto the cage form. The form
 * flag and the tick of the last hit are synched data, so both server and client resize the entity
 * and fade the impact glow from the same values. Each tick the entity copies its owner's main-hand
 * swing; in the skeleton form on the server that swing also drives a ray-cast melee hit. While the
 * hook forwards rider damage, it sets the shared thread-local flag so nested events pass through.
 */
package net.quavivel.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.init.ModEffects;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModSounds;
import net.quavivel.item.ItemMangekyoSharingan;
import net.quavivel.susanoo.SasukeSusanooAnimations;
import net.quavivel.susanoo.SusanooPhase;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Holder for the nested entity and event types; the private constructor at the end keeps it from
 * being instantiated.
 */
public class EntitySusanooSkeleton {

    // Set while rider damage is being forwarded to the Susanoo, to prevent re-entry.
    private static final ThreadLocal<Boolean> REDIRECTING_RIDER_DAMAGE = ThreadLocal.withInitial(() -> false);

    public static class EntityCustom extends EntitySusanooBase implements GeoEntity {
        private static final RawAnimation CAGE_IDLE = RawAnimation.begin().thenLoop("idle");
        /**
         * Synched form flag: true is the skeleton form (3.6 tall), false the cage form (2.4 tall).
         */
        private static final EntityDataAccessor<Boolean> FULL_BODY =
                SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135035_);
        /**
         * Synched tick count of the most recent successful hit; 0 means no hit has been recorded
         * yet.
         */
        private static final EntityDataAccessor<Integer> PHASE_ONE_IMPACT_TICK =
                SynchedEntityData.m_135353_(EntityCustom.class, EntityDataSerializers.f_135028_);

        /**
         * Owner's swing state from the previous tick, used to react only on the tick a swing
         * starts.
         */
        private boolean ownerWasSwinging;
        private final AnimatableInstanceCache geckoCache = GeckoLibUtil.createInstanceCache(this);

        public EntityCustom(net.minecraft.world.entity.EntityType<? extends EntityCustom> type,
                            net.minecraft.world.level.Level level) {
            super(type, level);
            this.m_6210_();
            // Step height follows the box height: 2.4 / 3 = 0.8 for the cage, 3.6 / 3 = 1.2 for
            // the skeleton.
            this.m_274367_(this.m_20206_() / 3.0F);
        }

        public EntityCustom(net.minecraft.world.level.Level level) {
            this(ModEntities.SUSANOO_SKELETON.get(), level);
        }

        public EntityCustom(Player player) {
            this(player, false);
        }

        public EntityCustom(Player player, boolean fullBody) {
            super(ModEntities.SUSANOO_SKELETON.get(), player);
            AttributeInstance dmg = this.m_21051_(Attributes.f_22281_);
            if (dmg != null) {
                // Base attack damage scales with the owner's XP, capped at 10000: 5000 XP gives
                // 15.0, and anything from 10000 up gives 30.0.
                dmg.m_22100_(Math.min(this.playerXp, 10000.0) * 0.003);
            }
            // Only the cage form gets the fixed chakra usage of 30; the skeleton form keeps
            // whatever the base class set.
            if (!fullBody) {
                this.chakraUsage = 30.0;
            } else {
                this.setFullBody(true);
            }
            this.m_274367_(this.m_20206_() / 3.0F);
            this.m_6210_();
        }

        public static AttributeSupplier.Builder createAttributes() {
            return EntitySusanooBase.createAttributes();
        }

        @Override
        public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
            // One controller with a transition of 0: the skeleton form of an authored Susanoo
            // picks its clip through SasukeSusanooAnimations, and every other case loops "idle".
            controllers.add(new AnimationController<>(this, "susanoo_phase_one", 0, state ->
                    this.isAuthoredSusanoo() && this.isFullBody()
                            ? SasukeSusanooAnimations.select(this, state)
                            : state.setAndContinue(CAGE_IDLE)));
        }

        @Override
        public AnimatableInstanceCache getAnimatableInstanceCache() {
            return this.geckoCache;
        }

        @Override
        protected void m_8097_() {
            // Both synched keys must be defined here with their defaults before they are read or
            // set; the entity starts as a cage with no recorded hit.
            super.m_8097_();
            this.f_19804_.m_135372_(FULL_BODY, false);
            this.f_19804_.m_135372_(PHASE_ONE_IMPACT_TICK, 0);
        }

        public boolean isFullBody() {
            return this.f_19804_.m_135370_(FULL_BODY);
        }

        @Override
        public SusanooPhase getSusanooPhase() {
            return this.isFullBody() ? SusanooPhase.SKELETON : SusanooPhase.CAGE;
        }

        /**
         * Resizes and recomputes step height right after the flag changes, so the server's box
         * matches the new form at once.
         */
        protected void setFullBody(boolean v) {
            this.f_19804_.m_135381_(FULL_BODY, v);
            this.m_6210_();
            this.m_274367_(this.m_20206_() / 3.0F);
        }

        public float getPhaseOneImpactGlow(float partialTick) {
            // The shared glow is routed to one form only, so a renderer asking about the other
            // form gets 0.
            return this.isFullBody() ? 0.0F : this.getSusanooImpactGlow(partialTick);
        }

        public float getPhaseTwoImpactGlow(float partialTick) {
            return this.isFullBody() ? this.getSusanooImpactGlow(partialTick) : 0.0F;
        }

        @Override
        public float getSusanooImpactGlow(float partialTick) {
            // Glow fades linearly over 12 ticks from the recorded hit; for example, a hit at tick
            // 100 read at tick 103 with partialTick 0.5 gives age 3.5 and glow 1 - 3.5/12 ≈ 0.71,
            // and it clamps to 0 from age 12 on.
            int impactTick = this.f_19804_.m_135370_(PHASE_ONE_IMPACT_TICK);
            // A non-positive stored tick means no hit, so a hit recorded at tick 0 cannot be told
            // apart from none.
            if (impactTick <= 0) {
                return 0.0F;
            }
            float age = (this.f_19797_ + partialTick) - impactTick;
            return Mth.m_14036_(1.0F - (age / 12.0F), 0.0F, 1.0F);
        }

        @Override
        public net.minecraft.world.entity.EntityDimensions m_6972_(net.minecraft.world.entity.Pose pose) {
            // Width stays 2.4 in both forms; only the height changes with FULL_BODY.
            return net.minecraft.world.entity.EntityDimensions.m_20398_(2.4F, this.isFullBody() ? 3.6F : 2.4F);
        }

        @Override
        public void m_7350_(EntityDataAccessor<?> key) {
            super.m_7350_(key);
            // Clients get FULL_BODY through synched data rather than setFullBody, so they resize
            // here when the value arrives.
            if (FULL_BODY.equals(key)) {
                this.m_6210_();
                this.m_274367_(this.m_20206_() / 3.0F);
            }
        }

        @Override
        public void m_8119_() {
            LivingEntity owner = this.getOwnerPlayer();
            // Only a main-hand swing counts; an off-hand swing leaves ownerSwinging false.
            boolean ownerSwinging = owner != null
                    && owner.f_20911_
                    && owner.f_20912_ == net.minecraft.world.InteractionHand.MAIN_HAND;
            // Rising edge only: the mirrored swing fires on the first tick of an owner swing, and
            // holding the swing does not repeat it.
            if (!this.isAuthoredSusanoo() && ownerSwinging && !this.ownerWasSwinging) {
                this.m_21011_(net.minecraft.world.InteractionHand.MAIN_HAND, true);
                // The extra melee hit runs only server-side and only in the skeleton form; the
                // cage just plays the swing.
                if (!this.m_9236_().m_5776_()
                        && this.isFullBody()) {
                    LivingEntity vanillaMeleeTarget = findPhase2ReachTarget(owner);
                    if (vanillaMeleeTarget != null) {
                        this.m_7327_(vanillaMeleeTarget);
                    }
                }
            }
            // Updated every tick, including for authored Susanoos, so the edge test stays accurate
            // if the branch above is skipped.
            this.ownerWasSwinging = ownerSwinging;
            if (this.f_19797_ % 20 == 1) {
                // Refreshed on ticks 1, 21, 41 and so on with a 22-tick duration, so the 2-tick
                // overlap keeps the effect from lapsing between refreshes; both flags are false,
                // so it is neither ambient nor shows particles.
                this.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 22, 2, false, false));
            }
            super.m_8119_();
            // Cleared after the superclass tick so the hurt timers set during this tick are zeroed
            // before the entity renders.
            this.clearSusanooHurtFlash();
        }

        @Override
        public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
            // Only hits that the superclass accepts start the glow; rejected damage leaves the
            // stored tick alone.
            boolean hurt = super.m_6469_(source, amount);
            if (hurt) {
                this.onSusanooImpact();
            }
            return hurt;
        }

        @Override
        public void m_7822_(byte id) {
            // Status byte 2 stops here: the flash timers are cleared, and the superclass never
            // handles it.
            if (id == 2) {
                this.clearSusanooHurtFlash();
                return;
            }
            super.m_7822_(id);
        }

        @Override
        protected SoundEvent m_7975_(net.minecraft.world.damagesource.DamageSource source) {
            return ModSounds.SUSANOO_GUARD_IMPACT.get();
        }

        private void onSusanooImpact() {
            this.clearSusanooHurtFlash();
            if (!this.m_9236_().m_5776_()) {
                // Written only on the server; clients read the synched tick to draw the glow.
                this.f_19804_.m_135381_(PHASE_ONE_IMPACT_TICK, this.f_19797_);
            }
        }

        private void clearSusanooHurtFlash() {
            this.f_20916_ = 0;
            this.f_20917_ = 0;
        }

        @Override
        protected double getMeleeReachDistance() {
            return this.isFullBody() ? 7.0 : super.getMeleeReachDistance();
        }

        /**
         * Casts a ray of melee reach from the owner's eyes along their look vector and returns the
         * closest valid living entity it crosses before any block, or null.
         */
        private LivingEntity findPhase2ReachTarget(LivingEntity owner) {
            double reach = this.getMeleeReachDistance();
            Vec3 start = owner.m_20299_(1.0F);
            Vec3 look = owner.m_20154_();
            Vec3 end = start.m_82549_(look.m_82490_(reach));
            HitResult blockHit = this.m_9236_().m_45547_(new ClipContext(
                    start,
                    end,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    owner));
            double maxDistanceSq = reach * reach;
            // A block in the way caps the range at the block hit point: with reach 7 the limit is
            // 49, and a wall at 5 lowers it to 25.
            if (blockHit.m_6662_() != HitResult.Type.MISS) {
                maxDistanceSq = blockHit.m_82450_().m_82557_(start);
            }

            // Search box is the owner's box swept along the look ray, grown by 1 on every side, so
            // candidates near the ray's end are included.
            AABB searchBox = owner.m_20191_()
                    .m_82369_(look.m_82490_(reach))
                    .m_82400_(1.0);
            LivingEntity bestTarget = null;
            double bestDistanceSq = maxDistanceSq;
            for (LivingEntity candidate : this.m_9236_().m_6443_(
                    LivingEntity.class,
                    searchBox,
                    target -> target.m_6084_()
                            && !target.m_5833_()
                            && target != owner
                            && target != this
                            && target.m_20202_() != this
                            && !target.m_20365_(owner))) {
                // Each candidate's box is padded by its pick radius plus 0.5 before clipping, so
                // rays that pass close by still hit.
                var hit = candidate.m_20191_()
                        .m_82400_(candidate.m_6143_() + 0.5)
                        .m_82371_(start, end);
                if (hit.isEmpty()) {
                    continue;
                }
                double distanceSq = hit.get().m_82557_(start);
                // Strict less-than against a limit that starts at the block distance: an entity at
                // 4 beats a wall at 5, and at equal distance the earlier candidate wins.
                if (distanceSq < bestDistanceSq) {
                    bestDistanceSq = distanceSq;
                    bestTarget = candidate;
                }
            }
            return bestTarget;
        }

        @Override
        public boolean shouldShowSword() {
            return false;
        }

        @Override
        public void setShowSword(boolean s) {
        }

        @Override
        protected void m_7324_(Entity entity) {
            LivingEntity owner = this.getOwnerPlayer();
            // Server only, and never the owner: a living entity this Susanoo pushes against
            // catches Amaterasu for 200 ticks, and only while the owner wears an
            // ItemMangekyoSharingan.Base in the head slot.
            if (!this.m_9236_().m_5776_() && owner != null && entity instanceof LivingEntity living && !entity.equals(owner)) {
                ItemStack helm = owner.m_6844_(EquipmentSlot.HEAD);
                if (helm.m_41720_() instanceof ItemMangekyoSharingan.Base) {
                    living.m_7292_(new MobEffectInstance(ModEffects.AMATERASU_FLAME.get(), 200, 0, false, false));
                }
            }
            super.m_7324_(entity);
        }

        @Override
        public void m_7378_(CompoundTag nbt) {
            super.m_7378_(nbt);
            // A tag without "FullBody" leaves the current form unchanged; when present,
            // setFullBody also resizes the entity.
            if (nbt.m_128441_("FullBody")) {
                this.setFullBody(nbt.m_128471_("FullBody"));
            }
        }

        @Override
        public void m_7380_(CompoundTag nbt) {
            super.m_7380_(nbt);
            nbt.m_128379_("FullBody", this.isFullBody());
        }
    }

    /**
     * Registered on the Forge event bus for the "voidscythe" mod id; both handlers run at HIGHEST
     * priority, before lower-priority listeners can act on the rider's damage.
     */
    @Mod.EventBusSubscriber(modid = "voidscythe")
    public static class PhaseOneDamageRedirectHook {

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onRiderAttacked(LivingAttackEvent event) {
            // Attack and hurt events are both routed through the same check, so damage reaching
            // the rider through either is diverted.
            redirectToPhaseOne(event.getEntity(), event.getSource(), event.getAmount(), event);
        }

        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public static void onRiderHurt(LivingHurtEvent event) {
            redirectToPhaseOne(event.getEntity(), event.getSource(), event.getAmount(), event);
        }

        private static void redirectToPhaseOne(LivingEntity rider, net.minecraft.world.damagesource.DamageSource source,
                                               float amount, Event event) {
            // Redirects only on the server, only for the owner riding a cage-form Susanoo, never
            // for the excluded damage type, and never while a redirect is already running.
            if (rider.m_9236_().m_5776_()
                    || !(rider.m_20202_() instanceof EntityCustom susanoo)
                    || susanoo.isFullBody()
                    || !rider.equals(susanoo.getOwnerPlayer())
                    || source.m_276093_(DamageTypes.f_268724_)
                    || REDIRECTING_RIDER_DAMAGE.get()) {
                return;
            }
            Entity attacker = source.m_7639_();
            // Self-inflicted damage or damage from the Susanoo is not redirected, so the Susanoo
            // never takes hits from its own rider.
            if (attacker != null && (attacker.equals(susanoo) || attacker.equals(rider))) {
                return;
            }

            // The rider's event is cancelled even if the Susanoo is removed or dead; in that case
            // the damage is simply dropped.
            event.setCanceled(true);
            if (!susanoo.m_213877_() && susanoo.m_6084_()) {
                // The flag is reset in finally, so an exception inside hurt cannot leave later
                // redirects on this thread disabled.
                REDIRECTING_RIDER_DAMAGE.set(true);
                try {
                    susanoo.m_6469_(source, amount);
                } finally {
                    REDIRECTING_RIDER_DAMAGE.set(false);
                }
            }
        }
    }

    private EntitySusanooSkeleton() {}
}
