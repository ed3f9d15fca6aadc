/*
 * A stationary prison entity is spawned at a point picked from where its caster is aiming, and it
 * pins itself to a stored anchor on every tick. It keeps a shared list of captured entity ids, and
 * each tick it moves any captured entity whose box pokes out of the prison's box back inside. The
 * nested Jutsu callback toggles a prison by keeping its id in the jutsu item's tag. The nested
 * event hook reads the same id list to decide whether an attack crosses the wall. The anchor is
 * written to and read back from NBT.
 */
package net.quavivel.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.init.ModEntities;
import net.quavivel.item.ItemJutsu;
import net.quavivel.procedure.ProcedureUtils;

public class EntityAdamantinePrison extends EntityShieldBase {

    /**
     * Ids of captured entities; every add is guarded by a contains check, so each id appears at
     * most once.
     */
    private final List<Integer> entitiesInside = new ArrayList<>();
    /**
     * Anchor point the prison is snapped back to; it only counts once hasAnchor is true.
     */
    private double anchorX, anchorY, anchorZ;
    /**
     * Stays false after the world-only constructors until setAnchor or an NBT load sets it;
     * enforceAnchor then adopts the current position on the next tick.
     */
    private boolean hasAnchor;
    /**
     * Ensures the removal smoke puff plays at most once, even if the removal callback runs more
     * than once.
     */
    private boolean removalEffectDone;

    public EntityAdamantinePrison(EntityType<? extends EntityAdamantinePrison> type, Level world) {
        super(type, world);
        dieOnNoPassengers = false;

        this.m_20331_(true);
        this.m_20242_(true);
        this.f_19794_ = false;
        this.m_20256_(Vec3.f_82478_);
    }

    public EntityAdamantinePrison(Level world) {
        this(ModEntities.ADAMANTINE_PRISON.get(), world);
    }

    public EntityAdamantinePrison(LivingEntity caster) {
        this(ModEntities.ADAMANTINE_PRISON.get(), caster.m_9236_());

        // The summoner is set here; the tick removes the prison once getSummoner is null or its
        // m_6084_ is false.
        this.setSummoner(caster);

        Vec3 pos = findPrisonCenter(caster);
        this.setAnchor(pos);
    }

    /**
     * There are three cases, tried in order. A traced living entity that ItemJutsu.canTarget
     * accepts gives its own position. A block hit that is not MISS gives the hit point. Anything
     * else gives a point 6 blocks out: for example, an m_20154_ of (0,0,2) normalizes to (0,0,1),
     * so the center is 6 blocks further along z from m_20182_.
     */
    private static Vec3 findPrisonCenter(LivingEntity caster) {
        HitResult traced = ProcedureUtils.objectEntityLookingAt(caster, 24.0, 1.2, EntityAdamantinePrison.class);
        if (traced instanceof EntityHitResult ehr && ehr.m_82443_() instanceof LivingEntity target && ItemJutsu.canTarget(target)) {
            return new Vec3(target.m_20185_(), target.m_20186_(), target.m_20189_());
        }
        if (traced instanceof BlockHitResult brr && traced.m_6662_() != HitResult.Type.MISS) {
            return brr.m_82450_();
        }
        Vec3 eyes = caster.m_20154_().m_82541_();
        return caster.m_20182_().m_82549_(eyes.m_82490_(6.0));
    }

    private void setAnchor(Vec3 pos) {
        this.anchorX = pos.f_82479_;
        this.anchorY = pos.f_82480_;
        this.anchorZ = pos.f_82481_;
        this.hasAnchor = true;

        this.m_7678_(this.anchorX, this.anchorY, this.anchorZ, 0.0F, 0.0F);
        this.m_20256_(Vec3.f_82478_);
    }

    /**
     * This runs before the m_5776_ check in the tick, so both sides hold the prison in place.
     */
    private void enforceAnchor() {
        if (!this.hasAnchor) {
            this.setAnchor(this.m_20182_());
            return;
        }

        this.m_20256_(Vec3.f_82478_);

        // A squared-distance threshold of 1.0E-6 skips repositioning when the prison already sits
        // on its anchor.
        if (this.m_20275_(this.anchorX, this.anchorY, this.anchorZ) > 1.0E-6D) {
            this.m_7678_(this.anchorX, this.anchorY, this.anchorZ, this.m_146908_(), this.m_146909_());
        }

        this.f_19812_ = false;
    }

    /**
     * Starts from LivingEntity's base builder and overrides five attribute values.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.m_21183_()
                .m_22268_(Attributes.f_22276_, 5000.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22281_, 10.0D)
                .m_22268_(Attributes.f_22277_, 1.0D)
                .m_22268_(Attributes.f_22278_, 100.0D);
    }

    @Override
    public boolean m_6087_() {
        return true;
    }

    /**
     * Returns false for every source and amount, so these calls never report success.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_5829_() {
        return false;
    }

    @Override
    public boolean m_7337_(Entity entity) {
        return false;
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    /**
     * Left empty, so any x, y, z passed here has no effect on the prison.
     */
    @Override
    public void m_5997_(double x, double y, double z) {
    }

    /**
     * Left empty, so the given entity produces no reaction from the prison.
     */
    @Override
    public void m_7334_(Entity entity) {
    }

    /**
     * Grows the prison's box by 2 on every side, for example a 4-wide box becomes 8 wide.
     */
    public AABB m_6921_() {
        return this.m_20191_().m_82400_(2.0D);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();

        this.enforceAnchor();

        if (this.m_9236_().m_5776_()) {
            return;
        }

        // Runs once, on the tick where f_19797_ equals 1, playing the sound and smoke puff.
        if (this.f_19797_ == 1) {
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    SoundEvents.f_12009_, SoundSource.NEUTRAL, 1.0F, 0.7F);

            ProcedureUtils.poofWithSmoke(this);
        }

        if (this.f_19797_ < 10 && this.m_9236_() instanceof ServerLevel sl) {
            // 60 particles are spread 2, 1.8 and 2 around a point 1.8 above the prison's position.
            sl.m_8767_(ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 1.8D, this.m_20189_(), 60, 2.0D, 1.8D, 2.0D, 0.02D);
        }

        // Recording the initial occupants comes before the push-back pass, so entities caught
        // during the opening ticks are held from their first tick.
        this.rememberInitialInside();
        this.keepCapturedInside();

        if (this.getSummoner() == null || !this.getSummoner().m_6084_()) {
            this.m_146870_();
        }
    }

    /**
     * This collects only while f_19797_ is at most 3; from tick 4 on it returns at once. Unlike
     * the later pass, it takes every LivingEntity in the box with no canTarget filter.
     */
    private void rememberInitialInside() {
        if (this.f_19797_ > 3) return;

        for (LivingEntity living : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_())) {
            if (!this.entitiesInside.contains(living.m_19879_())) {
                this.entitiesInside.add(living.m_19879_());
            }
        }
    }

    private boolean isRememberedInside(Entity entity) {
        return this.entitiesInside.contains(entity.m_19879_());
    }

    // Drops dead or missing entities, then pushes every captured entity back within the prison's bounds.
    private void keepCapturedInside() {
        // Removing through the iterator lets stale ids be dropped while walking the list itself.
        Iterator<Integer> iterator = this.entitiesInside.iterator();
        while (iterator.hasNext()) {
            Entity entity = this.m_9236_().m_6815_(iterator.next());
            if (!(entity instanceof LivingEntity) || !entity.m_6084_()) {
                iterator.remove();
            }
        }

        for (LivingEntity living : this.m_9236_().m_45976_(LivingEntity.class, this.m_20191_().m_82400_(0.2D))) {
            // Entities that ItemJutsu.canTarget accepts are pulled in as captured whenever they
            // touch the box grown by 0.2, even after the opening ticks.
            if (!this.isRememberedInside(living) && ItemJutsu.canTarget(living)) {
                this.entitiesInside.add(living.m_19879_());
            }
        }

        AABB bb = this.m_20191_();
        for (Integer id : new ArrayList<>(this.entitiesInside)) {
            Entity entity = this.m_9236_().m_6815_(id);
            // Ids that resolve to non-living entities are skipped, as are entities where m_20159_
            // or f_19794_ is true.
            if (!(entity instanceof LivingEntity) || entity.m_20159_() || entity.f_19794_) continue;

            AABB eb = entity.m_20191_();
            double x = entity.m_20185_();
            double y = entity.m_20186_();
            double z = entity.m_20189_();

            // For a horizontal overflow, the center is placed half a width inside the face and
            // that axis's velocity is scaled by -0.1. For example, with a prison min x of 10 and a
            // width of 0.6, x becomes 10.3.
            if (eb.f_82288_ < bb.f_82288_) {
                x = bb.f_82288_ + entity.m_20205_() * 0.5D;
                entity.m_20256_(entity.m_20184_().m_82542_(-0.1D, 1.0D, 1.0D));
            }
            if (eb.f_82291_ > bb.f_82291_) {
                x = bb.f_82291_ - entity.m_20205_() * 0.5D;
                entity.m_20256_(entity.m_20184_().m_82542_(-0.1D, 1.0D, 1.0D));
            }
            if (eb.f_82290_ < bb.f_82290_) {
                z = bb.f_82290_ + entity.m_20205_() * 0.5D;
                entity.m_20256_(entity.m_20184_().m_82542_(1.0D, 1.0D, -0.1D));
            }
            if (eb.f_82293_ > bb.f_82293_) {
                z = bb.f_82293_ - entity.m_20205_() * 0.5D;
                entity.m_20256_(entity.m_20184_().m_82542_(1.0D, 1.0D, -0.1D));
            }
            // An entity below the floor is set onto it, its vertical velocity is zeroed, and
            // m_6853_(true) is applied.
            if (eb.f_82289_ < bb.f_82289_) {
                y = bb.f_82289_;
                entity.m_20334_(entity.m_20184_().f_82479_, 0.0D, entity.m_20184_().f_82481_);
                entity.m_6853_(true);
            }
            if (eb.f_82292_ > bb.f_82292_) {
                // Places the entity's top at the ceiling and turns vertical speed downward at 0.8
                // of its size, so a vy of 0.5 or -0.5 both become -0.4.
                y = bb.f_82292_ - entity.m_20206_();
                entity.m_20334_(entity.m_20184_().f_82479_, -Math.abs(entity.m_20184_().f_82480_) * 0.8D, entity.m_20184_().f_82481_);
            }

            // The entity is teleported and flagged with f_19812_ only when at least one coordinate
            // was actually changed.
            if (x != entity.m_20185_() || y != entity.m_20186_() || z != entity.m_20189_()) {
                entity.m_6021_(x, y, z);
                entity.f_19812_ = true;
            }
        }
    }

    @Override
    public void m_142687_(Entity.RemovalReason reason) {
        // The puff plays only for DISCARDED or KILLED removals and only when m_5776_ is false;
        // other reasons skip it.
        if (!this.m_9236_().m_5776_() && !this.removalEffectDone && (reason == Entity.RemovalReason.DISCARDED || reason == Entity.RemovalReason.KILLED)) {
            this.removalEffectDone = true;
            ProcedureUtils.poofWithSmoke(this);
        }
        super.m_142687_(reason);
    }

    @Override
    public void m_7378_(CompoundTag nbt) {
        super.m_7378_(nbt);
        // The anchor is restored only when all three keys exist; otherwise hasAnchor stays false
        // and enforceAnchor takes the current position.
        if (nbt.m_128441_("AnchorX") && nbt.m_128441_("AnchorY") && nbt.m_128441_("AnchorZ")) {
            this.anchorX = nbt.m_128459_("AnchorX");
            this.anchorY = nbt.m_128459_("AnchorY");
            this.anchorZ = nbt.m_128459_("AnchorZ");
            this.hasAnchor = true;
            this.m_7678_(this.anchorX, this.anchorY, this.anchorZ, this.m_146908_(), this.m_146909_());
        }
    }

    @Override
    public void m_7380_(CompoundTag nbt) {
        super.m_7380_(nbt);
        // Nothing is written without an anchor, which keeps the load check above consistent.
        if (this.hasAnchor) {
            nbt.m_128347_("AnchorX", this.anchorX);
            nbt.m_128347_("AnchorY", this.anchorY);
            nbt.m_128347_("AnchorZ", this.anchorZ);
        }
    }

    public static class Jutsu implements ItemJutsu.IJutsuCallback {

        private static final String ID_KEY = "AdamantinePrisonEntityIdKey";

        /**
         * Returns true only when a new prison is spawned; dismissing one and running with m_5776_
         * true both return false.
         */
        @Override
        public boolean createJutsu(ItemStack jutsuItem, LivingEntity caster, float power) {
            if (caster.m_9236_().m_5776_()) {
                return false;
            }

            // The item's tag holds the id of the last prison spawned, resolved in the caster's
            // level.
            Entity e = jutsuItem.m_41782_()
                    ? caster.m_9236_().m_6815_(jutsuItem.m_41783_().m_128451_(ID_KEY))
                    : null;

            // Casting again while the prison is still up dismisses it.
            if (e instanceof EntityAdamantinePrison prison && prison.m_6084_()) {
                prison.m_146870_();
                jutsuItem.m_41784_().m_128473_(ID_KEY);
                return false;
            }

            EntityAdamantinePrison prison = new EntityAdamantinePrison(caster);
            caster.m_9236_().m_7967_(prison);

            // The id is stored after m_7967_, so a later cast can find this prison and dismiss it.
            jutsuItem.m_41784_().m_128405_(ID_KEY, prison.m_19879_());
            return true;
        }
    }

    public static class AdamantinePrisonLivingHook {

        // Cancels attacks where exactly one of attacker and target is held inside a nearby prison.
        @SubscribeEvent
        public void onAdamantinePrisonLivingAttack(LivingAttackEvent event) {
            LivingEntity target = event.getEntity();
            if (target.m_9236_().m_5776_() || target instanceof EntityAdamantinePrison) {
                return;
            }

            // Only the first live prison found within 2.5 of the target's box is used, and the
            // attacker is checked against that same prison wherever the attacker stands.
            EntityAdamantinePrison prison = target.m_9236_().m_6443_(EntityAdamantinePrison.class, target.m_20191_().m_82400_(2.5D), Entity::m_6084_)
                    .stream().findFirst().orElse(null);

            if (prison == null) {
                return;
            }

            // Attacks whose m_7639_ is not a LivingEntity pass through untouched.
            if (!(event.getSource().m_7639_() instanceof LivingEntity)) {
                return;
            }

            boolean targetInside = prison.isRememberedInside(target);
            boolean attackerInside = prison.isRememberedInside(event.getSource().m_7639_());
            // For example, a captured target hit by an outside attacker gives true != false and is
            // canceled, while two captured entities may fight each other.
            if (targetInside != attackerInside) {
                event.setCanceled(true);
            }
        }
    }
}
