/*
 * On each server player tick, checks the held stack against two power items and reapplies 12-tick
 * effects while it stays held, so the effects lapse within about half a second of switching items.
 * The Goku branch marks the player's persistent data whenever it is active, and the else branch
 * uses that mark to revoke only the ability flags it granted before clearing the mark. A separate
 * hurt listener cuts two tagged kinds of damage for a player holding the rubber power.
 */
package com.sysalix.voidscythe.v6.system;

import com.sysalix.voidscythe.v6.registry.V6Items;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Applies active-power effects while the matching power is held in the main hand. */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SelectedPowerSystem {
    private SelectedPowerSystem() {}

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at the END phase only, and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        ItemStack held = player.m_21205_();
        if (held.m_150930_(V6Items.GOKU_POWER.get())) {
            // A missing GokuForm tag reads as 0, which gives base amplifiers; only 1 and 2 select
            // stronger ones, and any other value falls back to base.
            int form = held.m_41784_().m_128451_("GokuForm");
            // Amplifiers are zero-based levels, so form 2 gives 5 (level VI), form 1 gives 3 and
            // base gives 1; both false flags mark the effect as not ambient and without visible
            // particles.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 12, form == 2 ? 5 : form == 1 ? 3 : 1, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 12, form == 2 ? 4 : form == 1 ? 2 : 1, false, false));
            player.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 12, form == 2 ? 3 : 1, false, false));
            // The abilities are written and synced only when the flag is off, rather than on every
            // tick.
            if (!player.m_150110_().f_35936_) { player.m_150110_().f_35936_ = true; player.m_6885_(); }
            player.getPersistentData().m_128379_("voidscythe:goku_flight", true);
            if (form == 2) player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12, 2, false, false));
            // Fires every eighth tick of the player's tick counter, spawning 8 particles around
            // the torso; form 2 uses a different particle type.
            if (player.f_19797_ % 8 == 0) player.m_284548_().m_8767_(form == 2 ? ParticleTypes.f_123810_ : ParticleTypes.f_123745_,
                player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(), 8, 0.45D, 0.8D, 0.45D, 0.02D);
        } else {
            // Revokes the flags only if the marker shows this system granted them and both
            // player-state checks are false, leaving players in those states alone.
            if (player.getPersistentData().m_128471_("voidscythe:goku_flight") && !player.m_7500_() && !player.m_5833_()) {
                player.m_150110_().f_35936_ = false;
                player.m_150110_().f_35935_ = false;
                player.m_6885_();
            }
            // Runs on every tick without the item; removing an absent key leaves the data
            // unchanged.
            player.getPersistentData().m_128473_("voidscythe:goku_flight");
        }

        if (held.m_150930_(V6Items.GOMU_GOMU_POWERS.get())) {
            // Base rubber body gets a little damage resistance;
            // Gear Two adds more speed and strength.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 12, 1, false, false));
            // An absent LuffyGearTwo tag reads as false, so Gear Two applies only once the tag is
            // set on the stack.
            if (held.m_41784_().m_128471_("LuffyGearTwo")) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 12, 3, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 12, 2, false, false));
                // Every fifth tick, spawns 4 particles at chest height.
                if (player.f_19797_ % 5 == 0) player.m_284548_().m_8767_(ParticleTypes.f_123796_,
                    player.m_20185_(), player.m_20186_() + 0.8D, player.m_20189_(), 4, 0.25D, 0.5D, 0.25D, 0.02D);
            }
        }
    }

    @SubscribeEvent
    public static void rubberDefense(LivingHurtEvent event) {
        // Applies to any server player hurt while holding the item, whatever the damage comes
        // from.
        if (!(event.getEntity() instanceof ServerPlayer player) || !player.m_21205_().m_150930_(V6Items.GOMU_GOMU_POWERS.get())) return;
        DamageSource source = event.getSource();
        // Rubber body bleeds off impact and pressure damage.
        if (source.m_269533_(DamageTypeTags.f_268524_) || source.m_269533_(DamageTypeTags.f_268549_)) {
            // Keeps 20% of the amount, so a 10-point hit becomes 2.0.
            event.setAmount(event.getAmount() * 0.20F);
        }
    }
}
