/*
 * Lets a player own mobs through a UUID stored in each mob's persistent data and steer them with
 * three commands cycled by right-clicking. claim sets up ownership; until it runs, the other
 * methods treat a mob as unowned. On each server tick, an owned mob whose owner is in the same
 * level drops the owner as a target and chases whatever last hurt, or was hurt by, the owner. When
 * set to Follow, it also follows the owner. Attacks by an owned mob on its owner are cancelled.
 */
package com.sysalix.voidscythe.v6.system;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Compact Pokéball-style ownership with follow, stay and wander commands and defense of the owner. */
public final class PokeBallCompanionSystem {
    private static final String OWNER = "VoidscythePokeOwner";
    private static final String COMMAND = "VoidscythePokeCommand";
    /**
     * Command indexes stored under COMMAND: 0 is Follow, 1 is Stay and 2 is Wander.
     */
    private static final String[] COMMAND_NAMES = {"Follow", "Stay", "Wander"};

    /**
     * Every claimed mob starts on Follow with no target; a tamable mob is also tamed to the owner
     * and made to stand.
     */
    public static void claim(Mob mob, ServerPlayer owner) {
        mob.getPersistentData().m_128362_(OWNER, owner.m_20148_());
        mob.getPersistentData().m_128405_(COMMAND, 0);
        mob.m_21530_();
        mob.m_6710_(null);
        if (mob instanceof TamableAnimal tame) {
            tame.m_21828_(owner);
            tame.m_21839_(false);
        }
    }

    public static UUID ownerOf(Mob mob) {
        CompoundTag data = mob.getPersistentData();
        // Returns null when the mob carries no owner tag.
        return data.m_128403_(OWNER) ? data.m_128342_(OWNER) : null;
    }

    public static boolean isOwnedBy(Mob mob, Player player) {
        UUID owner = ownerOf(mob);
        return owner != null && owner.equals(player.m_20148_());
    }

    @SubscribeEvent
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        // Only the main-hand event is handled, so one click cycles the command once.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getTarget() instanceof Mob mob) || !(event.getEntity() instanceof ServerPlayer player)
                || !isOwnedBy(mob, player)) return;
            // Advances 0 to 1 to 2 and back to 0; the current navigation and target are dropped so
            // the new command takes effect at once.
            int next = (mob.getPersistentData().m_128451_(COMMAND) + 1) % COMMAND_NAMES.length;
            mob.getPersistentData().m_128405_(COMMAND, next);
            mob.m_21573_().m_26573_();
            mob.m_6710_(null);
            // Tamable mobs sit only while on Stay.
            if (mob instanceof TamableAnimal tame) tame.m_21839_(next == 1);
            player.m_5661_(Component.m_237113_(mob.m_5446_().getString() + " — " + COMMAND_NAMES[next]), true);
            // Cancelling stops the click from also triggering the mob's normal interaction.
            event.setCanceled(true);
    }

    @SubscribeEvent
    public static void tick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || mob.m_9236_().f_46443_) return;
        UUID ownerId = ownerOf(mob);
        // Nothing runs while the owner is offline or in another level, because the owner is looked
        // up only in the mob's own level.
        if (ownerId == null || !(mob.m_9236_().m_46003_(ownerId) instanceof ServerPlayer owner)) return;
        int command = mob.getPersistentData().m_128451_(COMMAND);
        // A companion never keeps its owner as a target.
        if (mob.m_5448_() == owner) mob.m_6710_(null);
        if (command == 1) {
            mob.m_21573_().m_26573_();
            // Stay zeroes horizontal motion but keeps vertical speed, so the mob can still fall.
            mob.m_20334_(0, mob.m_20184_().f_82480_, 0);
            return;
        }
            LivingEntity defend = owner.m_21188_();
            LivingEntity attack = owner.m_21214_();
            // Whatever last hurt the owner is preferred over whatever the owner last hurt, as long
            // as it is alive.
            LivingEntity target = defend != null && defend.m_6084_() ? defend : attack != null && attack.m_6084_() ? attack : null;
            // The target must be within 32 blocks of the owner, since 1024 is 32 squared.
            if (target != null && target != mob && target.m_20280_(owner) < 1024.0D) mob.m_6710_(target);
            if (command == 0 && mob.m_5448_() == null) {
                double distance = mob.m_20280_(owner);
                // Follow applies only when the mob has no target. Beyond 30 blocks (900 squared)
                // the mob teleports to the owner; beyond 4 blocks it repaths every tenth tick.
                // Wander gets only the defense logic.
                if (distance > 900.0D) mob.m_6021_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_());
                else if (distance > 16.0D && mob.f_19797_ % 10 == 0) mob.m_21573_().m_5624_(owner, 1.2D);
            }
    }

    @SubscribeEvent
    public static void preventFriendlyFire(LivingAttackEvent event) {
        if (!(event.getSource().m_7639_() instanceof Mob attacker)) return;
        UUID ownerId = ownerOf(attacker);
        // Only attacks caused by an owned mob on its own owner are cancelled.
        if (ownerId != null && event.getEntity().m_20148_().equals(ownerId)) event.setCanceled(true);
    }

    private PokeBallCompanionSystem() {}
}
