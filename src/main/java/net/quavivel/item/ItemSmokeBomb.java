package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.quavivel.Particles;
import net.quavivel.init.ModEntities;
import net.quavivel.init.ModItems;
import net.quavivel.system.NydoBlindness;

/**
 * Smoke Bomb item.
 *
 * <p>When thrown the smoke bomb detonates on contact, filling the area with dark smoke.
 * Any living entity caught in the radius receives short-term blindness and slowness.</p>
 */
public class ItemSmokeBomb extends Item {

    public ItemSmokeBomb() {
        super(new Properties().m_41487_(16));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand); // start charge — same as bow
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // 72000 ticks is an hour, so the charge effectively lasts until the player releases.
        return 72000;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // The bomb is spawned only on the server; on the client this returns without doing
        // anything.
        if (level.m_5776_() || !(entity instanceof Player player)) return;

        EntitySmokeBombProjectile bomb = new EntitySmokeBombProjectile(player);
        // Launch direction follows where the player is looking.
        bomb.m_6686_(player.m_20154_().f_82479_, player.m_20154_().f_82480_,
                player.m_20154_().f_82481_, 1.0F, 0.0F);        // 0 inaccuracy — thrown precisely where aimed
        // Classic bomb has zero flight damage; all effect is from the smoke cloud
        bomb.m_36781_(0);
        // Prevent the player from re-picking up their own thrown item
        bomb.f_36705_ = AbstractArrow.Pickup.DISALLOWED;

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12473_, SoundSource.NEUTRAL,
                1.0F, 1.0F / (level.m_213780_().m_188501_() * 0.5F + 1.0F) + 0.25F);

        // The stack shrinks only if the entity was actually added to the level, and not when
        // f_35937_ is set on the player's abilities.
        if (level.m_7967_(bomb)) {
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237115_("tooltip.smoke_bomb.general"));
    }

    // ─── Projectile entity ────────────────────────────────────────────────────

    public static class EntitySmokeBombProjectile extends AbstractArrow {

        /** Has the bomb detonated yet? */
        private boolean detonated = false;
        /** Ticks since detonation — cloud persists for 60 ticks (3 s) */
        private int cloudTicks = 0;

        public EntitySmokeBombProjectile(
                EntityType<? extends EntitySmokeBombProjectile> type,
                Level level) {
            super(type, level);
            this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            this.m_36781_(0);
        }

        public EntitySmokeBombProjectile(LivingEntity shooter) {
            super(ModEntities.SMOKE_BOMB_PROJECTILE.get(), shooter, shooter.m_9236_());
            this.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
            this.m_36781_(0);
        }

        @Override
        protected void m_6532_(HitResult result) {
            // Detonate immediately on ANY contact (ground, block side, or entity)
            super.m_6532_(result);
            detonate();
        }

        @Override
        public void m_8119_() {
            if (detonated) {
                // Freeze in place and emit smoke cloud
                m_20334_(0, 0, 0);
                this.f_19794_ = true;
                this.m_20242_(true);
                spawnSmokePulse();
                if (!m_9236_().m_5776_()) {
                    cloudTicks++;
                    // cloudTicks only advances on the server, so the cloud ends and the entity is
                    // removed 60 server ticks after detonation. On the client, cloudTicks stays at
                    // 0, so the client always spawns the 90-particle burst density.
                    if (cloudTicks >= 60) { // 3 s smoke duration
                        this.m_146870_();
                    }
                }
                return;
            }

            super.m_8119_();

            // Detonate once stuck in the ground, or after 100 ticks (5 s) in flight
            // so it never flies indefinitely
            if (!this.m_9236_().m_5776_() && (this.f_36703_ || this.f_19797_ > 100)) {
                detonate();
            }
        }

        private void detonate() {
            // Both the hit handler and the tick check can call this in the same tick. The guard
            // keeps the sound and state change to a single run.
            if (detonated) return;
            detonated = true;
            // The stuck flag is cleared so the projectile does not stay lodged once it is frozen
            // in the air with gravity off.
            this.f_36703_ = false;
            this.m_20242_(true);
            this.f_19794_ = true;

            m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                    SoundEvents.f_11913_,
                    SoundSource.NEUTRAL, 0.45F, 1.8F);
        }

        private void spawnSmokePulse() {
            // Big initial burst for first 8 ticks, then sustain cloud
            int density = (cloudTicks < 8) ? 90 : 45;
            Particles.spawnParticle(
                    m_9236_(), Particles.Types.SMOKE,
                    m_20185_(), m_20186_() + 0.7, m_20189_(),
                    density, 2.0, 1.0, 2.0,
                    (m_9236_().f_46441_.m_188500_() - 0.5) * 0.4,
                    m_9236_().f_46441_.m_188500_() * 0.2,
                    (m_9236_().f_46441_.m_188500_() - 0.5) * 0.4,
                    new int[]{ 0xFF101010, 40 + m_9236_().f_46441_.m_188503_(21), 0, 0, 0xFFFFFFFF, 1 });

            // Re-apply blindness and slowness every 10 ticks (server only)
            if (!m_9236_().m_5776_() && cloudTicks % 10 == 0) {
                AABB area = new AABB(
                        m_20185_() - 5, m_20186_() - 2, m_20189_() - 5,
                        m_20185_() + 5, m_20186_() + 4, m_20189_() + 5);
                for (LivingEntity e : m_9236_().m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
                    // Blindness lasts 80 ticks and is renewed every 10, so it never lapses while
                    // an entity stays inside and outlasts the 60-tick cloud by about 30 ticks
                    // after the last pulse.
                    NydoBlindness.apply(e, 80, 0, false, true);
                    // Slowness lasts 60 ticks, reapplied on the same 10-tick cadence.
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 0, false, true));
                }
            }
        }

        @Override
        protected ItemStack m_7941_() {
            // Reported as a smoke bomb item, though pickup is disallowed in both constructors.
            return new ItemStack(ModItems.SMOKE_BOMB.get());
        }
    }
}
