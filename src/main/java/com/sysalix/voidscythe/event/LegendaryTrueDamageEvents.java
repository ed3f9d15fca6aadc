/*
 * Makes damage from legendary weapons ignore reductions. The amount seen at the hurt stage is
 * stored per target UUID, and at the later damage stage it is restored if reductions lowered it.
 * Entries come from hurt, which records the amount for a direct attack call, or from onLivingHurt
 * when the attacker is a server player holding a legendary weapon. onLivingDamage removes the
 * entry whether or not it uses it.
 */
package com.sysalix.voidscythe.event;

import com.sysalix.voidscythe.registry.ModItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryTrueDamageEvents {
    // Damage recorded before reductions, keyed by target; restored when the final damage is applied.
    private static final Map<UUID, Float> TRUE_DAMAGE = new HashMap<>();

    private LegendaryTrueDamageEvents() {
    }

    /**
     * The finally block removes the entry even when the attack throws or is rejected, so a stale
     * amount cannot carry over to a later hit. If the hurt event also fires, onLivingHurt may
     * overwrite the entry with the event's current amount.
     */
    public static boolean hurt(ServerPlayer player, LivingEntity target, DamageSource source, float amount) {
        TRUE_DAMAGE.put(target.m_20148_(), amount);
        try {
            return target.m_6469_(source, amount);
        } finally {
            TRUE_DAMAGE.remove(target.m_20148_());
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Cancelled hits and hits with zero or negative amounts are not recorded.
        if (event.isCanceled() || event.getAmount() <= 0.0F) {
            return;
        }
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof ServerPlayer player && isHoldingLegendaryWeapon(player)) {
            // Entries are keyed by target UUID, so two hits on one target before its damage event
            // share one slot, and the later write wins.
            TRUE_DAMAGE.put(event.getEntity().m_20148_(), event.getAmount());
        }
    }

    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        Float trueAmount = TRUE_DAMAGE.remove(event.getEntity().m_20148_());
        // Only raises damage, never lowers it. With 10 stored and 12 final, the 12 stays; with 10
        // stored and 6 final, the damage goes back to 10.
        if (trueAmount == null || trueAmount <= event.getAmount()) {
            return;
        }
        event.setAmount(trueAmount);
    }

    private static boolean isHoldingLegendaryWeapon(ServerPlayer player) {
        return isLegendaryWeapon(player.m_21205_()) || isLegendaryWeapon(player.m_21206_());
    }

    private static boolean isLegendaryWeapon(ItemStack stack) {
        return !stack.m_41619_() && ModItems.isLegendaryWeapon(stack.m_41720_());
    }
}
