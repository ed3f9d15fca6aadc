package com.solrilor.symbiote.event;

import com.solrilor.symbiote.ability.LivingArmorSizing;
import com.solrilor.symbiote.tracker.SymbioteProfile;
import com.solrilor.symbiote.tracker.SymbioteTracker;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Forge {@link EntityEvent.Size} listener that gives a player an over-sized
 * bounding box while LivingArmor is deployed.
 *
 * <p>Only applies to bonded players whose profile has
 * {@link SymbioteProfile#livingArmorActive} set; the hitbox is scaled via
 * {@link LivingArmorSizing#applyLargeDimensions(EntityEvent.Size)}.</p>
 */
@Mod.EventBusSubscriber(modid = "symbiote")
public final class LivingArmorSizeHandler {
    private LivingArmorSizeHandler() {}

    @SubscribeEvent
    public static void onEntitySize(EntityEvent.Size event) {
        // Size events also fire on the client and for non-players; only server players have a
        // tracked profile.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // peek returns null for players with no profile, so unbonded players keep vanilla
        // dimensions.
        SymbioteProfile p = SymbioteTracker.get(player.m_284548_()).peek(player.m_20148_());
        if (p == null) return;
        // Both conditions are required; an active flag on an unbonded stage leaves the hitbox
        // unchanged.
        if (p.stage.isBonded() && p.livingArmorActive) {
            LivingArmorSizing.applyLargeDimensions(event);
        }
    }
}
