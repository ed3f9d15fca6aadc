/*
 * When a server player who passes LegendaryAccess is hurt while holding the Kyoka Suigetsu item
 * and its Auto Dodge is not on cooldown, the hit is cancelled and the player is moved 5 blocks
 * sideways, away from the damage source's entity. onLivingHurt checks these conditions, heldKyoka
 * finds the stack, and tryKyokaEscape picks a landing spot, applies two effects, starts the
 * cooldown on that same stack and spawns particles. If no candidate spot passes its checks, the
 * damage goes through unchanged and no cooldown starts.
 */
package com.sysalix.voidscythe.event;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.registry.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KyokaSuigetsuEvents {
    /**
     * Key that AbilityCooldowns uses for this ability; the isOnCooldown and start calls must pass
     * the same string to share one cooldown.
     */
    private static final String AUTO_DODGE = "Auto Dodge";

    private KyokaSuigetsuEvents() {
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.m_9236_().f_46443_ || !LegendaryAccess.isAllowed(player)) {
            return;
        }

        ItemStack kyoka = heldKyoka(player);
        if (kyoka.m_41619_() || AbilityCooldowns.isOnCooldown(player, kyoka, AUTO_DODGE)) {
            return;
        }

        // Only a successful move cancels the hit. If all three candidate heights fail, the player
        // takes the damage normally.
        if (tryKyokaEscape(player, event.getSource().m_7639_(), kyoka)) {
            event.setCanceled(true);
            event.setAmount(0.0F);
        }
    }

    /**
     * The first hand checked wins when both hands hold the item, so only that stack gets the
     * cooldown. The shared empty stack tells onLivingHurt that neither hand holds it.
     */
    private static ItemStack heldKyoka(ServerPlayer player) {
        if (player.m_21205_().m_150930_(ModItems.KYOKA_SUIGETSU.get())) {
            return player.m_21205_();
        }
        if (player.m_21206_().m_150930_(ModItems.KYOKA_SUIGETSU.get())) {
            return player.m_21206_();
        }
        return ItemStack.f_41583_;
    }

    private static boolean tryKyokaEscape(ServerPlayer player, Entity attacker, ItemStack stack) {
        // With no attacker entity, the fallback vector from the player is used. The same fallback
        // applies when the attacker is almost on top of the player (squared length under 0.01),
        // because such a tiny vector gives no usable direction.
        Vec3 direction = attacker == null
                ? player.m_20154_().m_82548_()
                : player.m_20182_().m_82546_(attacker.m_20182_());
        if (direction.m_82556_() < 0.01D) {
            direction = player.m_20154_().m_82548_();
        }
        // Dropping the vertical part before normalising keeps the jump level, so the 5.0 scale
        // below always spans 5 blocks across the ground. For example, (3, 2, 4) becomes (0.6, 0,
        // 0.8).
        direction = new Vec3(direction.f_82479_, 0.0D, direction.f_82481_).m_82541_();

        Level level = player.m_9236_();
        // Try the spot 5 blocks away, one block up first, then level, then one block down.
        for (int verticalOffset = 1; verticalOffset >= -1; verticalOffset--) {
            Vec3 destination = player.m_20182_().m_82549_(direction.m_82490_(5.0D)).m_82520_(0.0D, verticalOffset, 0.0D);
            // Rejects spots outside the level's vertical bounds from these two calls, keeping one
            // block of margin at the bottom and two at the top.
            if (destination.f_82480_ < level.m_141937_() + 1 || destination.f_82480_ > level.m_151558_() - 2) {
                continue;
            }
            // Shifts the player's bounding box by the same offset as the move and tests it against
            // the level, so a spot is used only if the whole body fits there.
            if (!level.m_45756_(player, player.m_20191_().m_82383_(destination.m_82546_(player.m_20182_())))) {
                continue;
            }

            // Once a spot passes, the move, the effects (80 ticks at amplifier 0, and 60 ticks at
            // amplifier 1), the cooldown and the particles all happen, and the method returns.
            // This allows at most one teleport per hit.
            player.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            player.m_7292_(new MobEffectInstance(MobEffects.f_19609_, 80, 0));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 60, 1));
            AbilityCooldowns.start(player, stack, AUTO_DODGE, 220);
            ServerLevel serverLevel = player.m_284548_();
            // 24 particles appear one block above the landing spot, spread 0.35 sideways and 0.7
            // vertically, at speed 0.04.
            serverLevel.m_8767_(ParticleTypes.f_123789_,
                    destination.f_82479_,
                    destination.f_82480_ + 1.0D,
                    destination.f_82481_,
                    24,
                    0.35D,
                    0.7D,
                    0.35D,
                    0.04D);
            return true;
        }
        return false;
    }
}
