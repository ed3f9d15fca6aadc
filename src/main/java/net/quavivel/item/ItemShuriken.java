/*
 * Throws a shuriken when the player stops using the item. The use starts in the hand-use override,
 * and the release override either spawns a projectile or, while the player rides a Susanoo, spends
 * the Susanoo's chakra on a ranged attack. One item is used up per throw unless the creative flag
 * is set.
 */
package net.quavivel.item;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.quavivel.combat.animation.PlayerAnimationCombatBridge;
import net.quavivel.entity.EntityKunaiShuriken;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.init.ModEntities;

public class ItemShuriken extends Item {

    private static final int THROW_ANIMATION_TICKS = 12;

    public ItemShuriken() {
        super(new Properties().m_41487_(64));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Starts using the item so that the release handler runs when the player lets go.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    public int m_8105_(ItemStack stack) {
        // A very long use time, so holding the item almost never ends by itself.
        return 72000;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity user, int useDuration) {
        if (level.m_5776_() || !(user instanceof Player player)) return;

        Vec3 look = player.m_20154_();
        // While riding a Susanoo, the Susanoo performs the ranged attack instead
        if (player.m_20202_() instanceof EntitySusanooBase susanoo) {
            // If the chakra cost cannot be paid, nothing happens and no shuriken is used up.
            if (!susanoo.consumeSusanooActionChakra(susanoo.getSusanooRangedChakraCost())) return;
            susanoo.attackEntityRanged(look.f_82479_, look.f_82480_, look.f_82481_);
            // The Susanoo path uses up a shuriken even though no projectile entity is spawned.
            if (!player.m_150110_().f_35937_) stack.m_41774_(1);
            return;
        }

        boolean creative = player.m_150110_().f_35937_;
        float power = 0.7F;
        EntityKunaiShuriken shuriken = new EntityKunaiShuriken(
                ModEntities.SHURIKEN_PROJECTILE.get(), player, level);
        // The speed is 0.7 × 2 = 1.4, with zero spread.
        shuriken.m_6686_(look.f_82479_, look.f_82480_, look.f_82481_, power * 2.0F, 0.0F);
        shuriken.m_36781_(4.0D);
        shuriken.m_36762_(false);
        // Creative throws cannot be picked up, which matches no item being used up.
        shuriken.f_36705_ = creative
                ? AbstractArrow.Pickup.DISALLOWED : AbstractArrow.Pickup.ALLOWED;

        // The sound, the animation and the item use happen only if the projectile entity was
        // actually added to the level.
        if (level.m_7967_(shuriken)) {
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11687_, SoundSource.NEUTRAL,
                    1.0F, 1.0F / (level.m_213780_().m_188501_() * 0.5F + 1.0F) + power / 2.0F);
            if (player instanceof ServerPlayer serverPlayer) {
                PlayerAnimationCombatBridge.play(serverPlayer, "combat/weapon/shuriken_throw",
                        THROW_ANIMATION_TICKS, 1.0F,
                        player.m_7655_() == InteractionHand.OFF_HAND);
            }
            if (!creative) stack.m_41774_(1);
        }
    }
}
