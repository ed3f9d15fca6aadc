/*
 * Runs the server-wide combat managers each tick and clears their state when a dimension unloads
 * or the server stops. tick first advances each listed player's combat state. It then runs the
 * grapple, air, reaction and Matatabi managers, then passes one level's game time to the timed
 * cleanup sweeps.
 */
package net.quavivel.combat.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.quavivel.combat.air.CombatAirManager;
import net.quavivel.combat.attack.CombatFeedback;
import net.quavivel.combat.grapple.CombatGrappleManager;
import net.quavivel.combat.guard.CombatGuardPressureManager;
import net.quavivel.combat.guard.GuardManager;
import net.quavivel.combat.input.CombatInputSecurity;
import net.quavivel.combat.reaction.CombatPoiseManager;
import net.quavivel.combat.reaction.CombatReactionManager;
import net.quavivel.combat.stylefight.effects.MatatabiStyleEffects;

public final class CombatServerCoordinator {
    public static void tick(MinecraftServer server) {
        // Returns early when the level from m_129783_ is missing, because the cleanup calls below
        // need its game time.
        if (server == null || server.m_129783_() == null) {
            return;
        }
        // Player combat state is ticked before the grapple, air, reaction and Matatabi managers
        // run.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            NYCombatManager.tick(player);
        }
        CombatGrappleManager.tick(server);
        CombatAirManager.tick(server);
        CombatReactionManager.tick(server);
        MatatabiStyleEffects.tick(server);
        long gameTime = server.m_129783_().m_46467_();
        GuardManager.tickCleanup(server, gameTime);
        CombatGuardPressureManager.tickCleanup(server, gameTime);
        CombatFeedback.tickCleanup(server, gameTime);
        CombatInputSecurity.cleanup(server, gameTime);
        CombatPoiseManager.cleanup(server, gameTime);
    }

    /**
     * Only the four managers ticked above are cleared per dimension; guard, feedback, input and
     * poise state is not dimension-scoped here.
     */
    public static void clearDimension(MinecraftServer server, ResourceKey<Level> dimension) {
        CombatGrappleManager.clearDimension(server, dimension);
        CombatAirManager.clearDimension(server, dimension);
        CombatReactionManager.clearDimension(server, dimension);
        MatatabiStyleEffects.clearDimension(server, dimension);
    }

    /**
     * Clears all ten managers, including the per-player combat states.
     */
    public static void clearServer(MinecraftServer server) {
        CombatGrappleManager.clear(server);
        CombatAirManager.clear(server);
        CombatReactionManager.clear(server);
        CombatPoiseManager.clear(server);
        CombatInputSecurity.clear(server);
        NYCombatManager.clearServer(server);
        GuardManager.clear(server);
        CombatGuardPressureManager.clear(server);
        CombatFeedback.clear(server);
        MatatabiStyleEffects.clear(server);
    }

    private CombatServerCoordinator() {
    }
}
