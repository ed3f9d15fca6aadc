package net.quavivel.item;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.quavivel.core.QuavivelVariables;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.init.ModSounds;

/**
 * Single-stack item fired like a bow. Every server inventory tick destroys it unless the holder
 * passes canHoldAshBones, and dropping it by hand is refused.
 */
public class ItemAshBones extends Item {

    private static final String DEATH_ANIMATION_TYPE = "deathAnimationType";

    public ItemAshBones() {
        super(new Item.Properties()
                .m_41487_(1)
                .setNoRepair());
    }

    /**
     * Apply the death animation to an {@link net.minecraft.world.entity.Entity}
     */
    public static void hitLivingEntity(Entity targetEntity) {
        // Runs on the server only, where persistent data changes take effect. A null target is
        // ignored.
        if (targetEntity != null && !targetEntity.m_9236_().m_5776_()) {
            // Skip applying effect if player is in creative mode
            if (targetEntity instanceof Player player) {
                if (player.m_150110_().f_35937_) {
                    return;
                }
            }

            // Skip applying effect if entity is already dead
            if (targetEntity instanceof LivingEntity livingEntity) {
                if (!livingEntity.m_6084_()) {
                    return;
                }
            }

            // Apply death animation if none is running yet
            if (targetEntity.getPersistentData().m_128459_("deathAnimationTime") <= 0) {
                targetEntity.getPersistentData().m_128347_(DEATH_ANIMATION_TYPE, 1.0);
                targetEntity.getPersistentData().m_128347_("deathAnimationTime", QuavivelVariables.DeathAnimation_slowDust);
                // Zeroing velocity and setting f_19864_ freezes the target in place as the
                // animation starts.
                targetEntity.m_20256_(Vec3.f_82478_);
                targetEntity.f_19864_ = true;
            }
        }
    }

    /**
     * A null player can never hold the item. Creative players always can, even without any of the
     * listed headgear.
     */
    public static boolean canHoldAshBones(Player player) {
        if (player == null) {
            return false;
        }

        // If player is in creative mode, return true
        if (player.m_150110_().f_35937_) {
            return true;
        }

        // Check if a Rinnesharingan or the Byakurinnesharingan helmet is worn
        return ItemByakugan.wearingRinnesharingan(player)
                || ItemRinnegan.wearingRinnesharingan(player)
                || player.m_6844_(EquipmentSlot.HEAD).m_150930_(ModItems.BYAKURINNESHARINGANHELMET.get());
    }

    /**
     * Shoot the {@link EntityArrowCustom} entity, then apply a cooldown
     */
    @Override
    public void m_5551_(ItemStack stack, Level world, LivingEntity entityLiving, int timeLeft) {
        // The arrow is spawned server-side only. It fires on every release, however short the
        // draw, because timeLeft is not checked.
        if (!world.m_5776_() && entityLiving instanceof Player player) {
            final double PROJECTILE_DMG = 2.0;
            Vec3 lookVector = player.m_20252_(1.0F);
            final float SPEED = 2.0F;
            EntityArrowCustom persistentProjectile = new EntityArrowCustom(world, player);
            persistentProjectile.m_6686_(lookVector.f_82479_, lookVector.f_82480_, lookVector.f_82481_, SPEED, 0.0F);
            // No gravity and zero knockback, so the shot flies straight along the look vector at
            // speed 2.0 with no spread.
            persistentProjectile.m_20225_(true);
            persistentProjectile.m_36762_(false);
            persistentProjectile.m_36781_(PROJECTILE_DMG);
            persistentProjectile.m_36767_((byte) 0);
            // DISALLOWED stops the spent arrow from being picked up as a copy of this item.
            persistentProjectile.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            world.m_6263_(
                    null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.HAND_SHOOT.get(), SoundSource.NEUTRAL,
                    1.0F, 1.0F / (player.m_217043_().m_188501_() * 0.5F + 1.0F) + 0.5F);
            world.m_7967_(persistentProjectile);

            // Adds cooldown if player is not in creative mode
            if (!player.m_150110_().f_35937_) {
                player.m_36335_().m_41524_(this, 80);
            }
        }
    }

    /**
     * Apply the death animation effect on hit
     */
    @Override
    public boolean m_7579_(ItemStack itemstack, LivingEntity hitEntity, LivingEntity shooter) {
        // Hitting with the item in melee applies the same effect as the projectile.
        hitLivingEntity(hitEntity);
        return true;
    }

    /**
     * Start using the item
     *
     * @param world     The level data
     * @param player    The {@link net.minecraft.world.entity.player.Player} calling the event
     * @param hand      The {@link net.minecraft.world.InteractionHand} holding the item
     * @return          {@link InteractionResultHolder} with the held item
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        // Starts the use action. The shot happens in m_5551_ when use is released.
        player.m_6672_(hand);
        return new InteractionResultHolder(InteractionResult.SUCCESS, player.m_21120_(hand));
    }

    public UseAnim m_6164_(ItemStack itemstack) {
        return UseAnim.BOW;
    }

    public int m_8105_(ItemStack p_43001_) {
        // A use duration of 72000 ticks makes holding effectively unlimited, as with a bow.
        return 72000;
    }

    /**
     * Destroys the item if it's not held by a player allowed to carry it
     */
    @Override
    public void m_6883_(ItemStack stack, Level world, Entity entity, int slot, boolean selected) {
        super.m_6883_(stack, world, entity, slot, selected);
        if (world.m_5776_()) {
            return;
        }

        // Destroy the item if its holder is not allowed to carry it
        if (!(entity instanceof Player player) || !canHoldAshBones(player)) {
            stack.m_41774_(1);
        }
    }

    /**
     * Prevent item from being dropped
     */
    public boolean onDroppedByPlayer(ItemStack item, Player entity) {
        return false;
    }

    /**
     * Projectile entity for the Ash Bones item
     */
    public static class EntityArrowCustom extends AbstractArrow {

        public EntityArrowCustom(EntityType<? extends ItemAshBones.EntityArrowCustom> type, Level world) {
            super(type, world);
        }

        /**
         * This is the constructor used when firing. The other one, taking an EntityType, is the
         * one the entity type factory uses.
         */
        public EntityArrowCustom(Level level, LivingEntity entity) {
            super(ModEntities.ASH_BONES_PROJECTILE.get(), entity, level);
        }

        @Override
        protected void m_5790_(EntityHitResult raytraceResult) {
            Entity targetEntity = raytraceResult.m_82443_();
            // Only living entities get the effect, but the arrow is discarded on any entity hit,
            // including non-living ones.
            if (targetEntity instanceof LivingEntity) {
                ItemAshBones.hitLivingEntity(targetEntity);
            }
            this.m_5496_(SoundEvents.f_11685_, 1.0F, 1.2F / (f_19796_.m_188501_() * 0.2F + 0.9F));
            this.m_146870_();
        }

        /**
         * This is the stack an AbstractArrow would return on pickup. Pickup is disallowed, so here
         * it only serves for rendering.
         */
        protected ItemStack m_7941_() {
            return new ItemStack(ModItems.ASH_BONES.get());
        }

        public ItemStack getRenderItem() {
            return this.m_7941_();
        }

        @Override
        public void m_8119_() {
            super.m_8119_();

            // Spawn dust particles
            for (int particleCount = 0; particleCount < 5; ++particleCount) {
                this.m_9236_().m_7106_(ParticleTypes.f_123762_,
                        this.m_20185_(),
                        this.m_20186_(),
                        this.m_20189_(),
                        0.0,
                        0.0,
                        0.0);
            }

            // Besides direct hits, any living entity within 0.75 blocks of the arrow's box gets
            // the effect each tick, except the shooter. hitLivingEntity skips targets already
            // animating.
            if (!this.m_9236_().m_5776_()) {
                final Entity owner = this.m_19749_();
                final AABB HITBOX = this.m_20191_().m_82400_(0.75);
                for (LivingEntity livingEntity : this.m_9236_().m_6443_(
                        LivingEntity.class,
                        HITBOX,
                        (entity -> entity.m_6084_() && entity != owner))) {
                    ItemAshBones.hitLivingEntity(livingEntity);
                }
            }
        }

    }
}
