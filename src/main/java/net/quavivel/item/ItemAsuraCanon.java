/*
 * Gives players a bow-style cannon that fires a homing missile when released and spends one point
 * of durability per shot, all on the server only. While the cannon sits in a player's inventory, a
 * stack flagged as temporary Asura loadout is removed once the Asura Path is no longer active. On
 * each server tick the missile keeps a live target or picks a new one, first the shooting mob's
 * attack target and otherwise the entity the shooter looks at, then steers toward that target's
 * eyes. It explodes where it hits, ignoring the shooter and other missiles, and is removed after
 * 160 ticks.
 */
package net.quavivel.item;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.entity.EntityScalableProjectile;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.procedure.ProcedureUtils;

public class ItemAsuraCanon extends Item {

    /**
     * Each release costs one point, so a new cannon fires 50 missiles before it breaks.
     */
    private static final int DURABILITY = 50;

    public ItemAsuraCanon() {
        super(new Item.Properties()
                .m_41487_(1)
                .m_41503_(DURABILITY)
                .setNoRepair());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        // Starting the use is what later lets the release callback fire a missile.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19090_(player.m_21120_(hand));
    }

    /**
     * Shoot an {@link EntityMissile}, then consume durability
     */
    @Override
    public void m_5551_(ItemStack stack, Level world, LivingEntity entityLiving, int timeLeft) {
        // Clients and non-player users do nothing here, so only the server spawns missiles and
        // spends durability.
        if (!world.m_5776_() && entityLiving instanceof Player player) {
            // Fire rocket
            EntityMissile.shoot(player, null);

            // Consume durability
            stack.m_41622_(1, player, (changeStack) -> {
                // This callback runs only when the damage actually breaks the stack, using the
                // hand the shooter was using.
                changeStack.m_21190_(entityLiving.m_7655_());
            });
        }
    }

    public UseAnim m_6164_(ItemStack itemstack) {
        return UseAnim.BOW;
    }

    public int m_8105_(ItemStack p_43001_) {
        // A use time of 72000 ticks keeps the draw going until the player lets go, as with a bow.
        return 72000;
    }

    /**
     * Destroys the cannon if it's {@linkplain net.quavivel.item.ItemRinnegan#isTemporaryAsuraLoadout(ItemStack) temporarily equipped}
     * and the Asura Path is no longer active
     */
    @Override
    public void m_6883_(ItemStack stack, Level world, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, world, entity, slot, selected);
        // Inventory ticks on the client or for non-player holders are ignored.
        if (world.m_5776_() || !(entity instanceof Player player)) {
            return;
        }

        // Only temporary loadout items are destroyed
        if (ItemRinnegan.isTemporaryAsuraLoadout(stack)) {

            // Destroy item if Asura Path not currently active
            if (!ItemRinnegan.isAsuraPathActive(player)) {
                // Shrinking by the whole count empties the stack, however many items it holds.
                stack.m_41774_(stack.m_41613_());
            }
        }
    }

    /**
     * Homing missile fired by {@link net.quavivel.item.ItemAsuraCanon}
     */
    public static class EntityMissile extends EntityScalableProjectile.Base {

        /**
         * onImpact declares its own local constant with the same value, so changing this field
         * alone does not change the explosion.
         */
        public static final float EXPLOSIVE_POWER = 4.0f;
        private static final float INITIAL_SPEED = 0.92f;
        /**
         * Speed passed to shootPrecise each tick while homing; the lower water value makes the
         * missile slower underwater.
         */
        private static final float HOMING_SPEED = 0.975f;
        private static final float WATER_HOMING_SPEED = 0.9f;
        /**
         * Only the server reads or writes this; it is cleared and chosen again in updateTarget.
         */
        private Entity target;

        public EntityMissile(EntityType<? extends EntityMissile> entityType, Level world) {
            super(entityType, world);
            // The entity-type constructor runs this setup too, so missiles created by either
            // constructor share size, gravity and physics settings.
            this.initAsuraMissile();
        }

        public EntityMissile(LivingEntity shooter) {
            this(ModEntities.ASURA_CANON_MISSILE.get(), shooter.m_9236_());
            this.shootingEntity = shooter;

            Vec3 look = shooter.m_20252_(1.0F);
            // Starts one look-vector length ahead of the shooter's eyes, so the missile does not
            // spawn inside the shooter.
            Vec3 offset = shooter.m_20299_(1.0F).m_82549_(look);
            // Copy rotation from shooter
            this.m_7678_(offset.f_82479_, offset.f_82480_, offset.f_82481_, shooter.m_146908_(), shooter.m_146909_());

            // Shoot forwards with slight inaccuracy
            float speed = INITIAL_SPEED;
            // Only the launch is randomised; later homing calls pass no inaccuracy.
            float inaccuracy = 0.06f;
            this.shoot(look.f_82479_, look.f_82480_, look.f_82481_, speed, inaccuracy, true);
        }

        private void initAsuraMissile() {
            this.setOGSize(0.25f, 0.25f);
            // Gravity is turned off and noPhysics is set, so the flight path follows only the
            // velocity set by shoot and shootPrecise.
            this.m_20242_(true);
            this.f_19794_ = true;
        }

        /**
         * Home to target and check for hits
         */
        @Override
        public void m_8119_() {
            // Update target, if applicable
            if (!m_9236_().m_5776_()) {
                // Steering runs before the base tick, so this tick's movement already uses the new
                // heading toward the target.
                updateTarget();

                if (target != null && target.m_6084_()) {
                    Vec3 motion = target.m_20299_(1.0F)
                            .m_82546_(m_20182_());

                    float velocity = this.m_20069_()
                            ? WATER_HOMING_SPEED
                            : HOMING_SPEED;
                    // The full vector from missile to target's eyes is passed, with the chosen
                    // speed as velocity.
                    this.shootPrecise(motion.f_82479_, motion.f_82480_, motion.f_82481_, velocity);
                }
            }

            super.m_8119_();
            this.updateInFlightRotations();

            // At 20 ticks per second, 160 ticks gives a missile about eight seconds of flight
            // before it is removed.
            if (!m_9236_().m_5776_() && this.getTicksAlive() > 160) {
                this.m_146870_();
            }
        }

        /**
         * Shoot an Asura Missile, homing onto the player's crosshair
         */
        @Nullable
        public static EntityMissile shoot(LivingEntity player) {
            return shoot(player, null);
        }

        @Nullable
        public static EntityMissile shoot(LivingEntity player, @Nullable Entity target) {
            // A null shooter or a client-side call spawns nothing and returns null.
            if (player == null || player.m_9236_().m_5776_()) {
                return null;
            }

            EntityMissile missile = new EntityMissile(player);
            // A dead target is not stored, so updateTarget picks one on the first server tick
            // instead.
            if (target != null && target.m_6084_()) {  // Set target if not dead
                missile.target = target;
            }

            // Play launch sound
            player.m_9236_().m_6263_(
                    null,
                    player.m_20185_(),
                    player.m_20186_(),
                    player.m_20189_(),
                    SoundEvents.f_11687_,
                    SoundSource.NEUTRAL,
                    1.0F,
                    (1.0F /
                            (player.m_217043_().m_188501_() * 0.5F + 1.0F)) + 0.5F);

            player.m_9236_().m_7967_(missile);
            return missile;
        }

        /**
         * Updates missile target if applicable
         */
        private void updateTarget() {
            // Target is still alive
            if (target != null && target.m_6084_()) {
                return;
            }
            // A dead target is dropped before a new one is looked for, so a failed search leaves
            // the missile flying straight.
            target = null;

            // Try targeting mob's target
            if (shootingEntity instanceof Mob mob) {
                if (mob.m_5448_() != null && mob.m_5448_().m_6084_()) {
                    target = mob.m_5448_();
                    return;
                }
            }

            if (shootingEntity != null) {
                // Target the entity the shooter is looking at
                HitResult rayTraceResult = ProcedureUtils.objectEntityLookingAt(shootingEntity, 50f, 2f, this);
                // If the ray hits nothing or only a block, the target stays null and the search
                // repeats next tick.
                if (!(rayTraceResult instanceof EntityHitResult entityRayTrace)) {
                    return;
                }

                // Other missiles are never chosen, so several missiles in the air do not chase
                // each other.
                if (entityRayTrace.m_82443_() != null && !(entityRayTrace.m_82443_() instanceof EntityMissile)) {
                    target = entityRayTrace.m_82443_();
                }
            }
        }

        @Override
        public boolean m_6087_() {
            // Missile cannot be picked by the crosshair
            return false;
        }

        @Override
        protected HitResult forwardsRaycast(boolean collideWithLiquids, boolean notSpectator, Entity excludedEntity) {
            HitResult result = super.forwardsRaycast(collideWithLiquids, notSpectator, excludedEntity);

            // Missiles do not hit each other
            if (result instanceof EntityHitResult entityRayTrace) {
                if (entityRayTrace.m_82443_() instanceof EntityMissile) {
                    // A ray that hits another missile returns null in place of that hit result.
                    return null;
                }
            }
            return result;
        }

        @Override
        protected void onImpact(HitResult hitResult) {
            // The removal check stops a missile that has already exploded and been removed from
            // exploding again.
            if (m_9236_().m_5776_() || this.m_213877_()) {
                return;
            }

            // Ignore hits on the shooter or on other missiles
            if (hitResult instanceof EntityHitResult raytrace) {
                if (raytrace.m_82443_() == this.shootingEntity
                        || raytrace.m_82443_() instanceof EntityMissile) {
                    return;
                }
            }

            final float EXPLOSIVE_POWER = 4.0f;
            Vec3 position = hitResult.m_82450_();
            // The explosion is credited to the shooter when one is known and to the missile
            // otherwise, and block interaction comes from the shared jutsu helper.
            m_9236_().m_255391_(
                    shootingEntity != null
                            ? shootingEntity
                            : this,
                    position.f_82479_,
                    position.f_82480_,
                    position.f_82481_,
                    EXPLOSIVE_POWER,
                    false,
                    ProcedureUtils.jutsuExplosionInteraction(m_9236_(), shootingEntity != null
                            ? shootingEntity
                            : this)
            );

            m_146870_();
        }

        @Override
        public void renderParticles() {
            // Runs only on the client; each smoke particle appears one velocity step behind the
            // missile and drifts backward along its path.
            if (this.m_9236_().m_5776_()) {
                this.m_9236_().m_7106_(
                        ParticleTypes.f_123813_,
                        this.m_20185_() - this.m_20184_().f_82479_,

                        this.m_20186_() - this.m_20184_().f_82480_,
                        this.m_20189_() - this.m_20184_().f_82481_,
                        -this.m_20184_().f_82479_,
                        -this.m_20184_().f_82480_,
                        -this.m_20184_().f_82481_);
            }
        }

        public ItemStack getRenderItem() {
            // The missile is drawn as a black receiver item, not as the cannon.
            return new ItemStack(ModItems.BLACK_RECEIVER.get());
        }
    }
}
