package com.sysalix.voidscythe.v6.system;

import com.mojang.brigadier.arguments.BoolArgumentType;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Operator controls for the Naruto content. The world-damage switch decides whether jutsu entities
 * may remove blocks; it is saved with the overworld and defaults to on. Admin flight is kept in the
 * player's persistent data under FLIGHT_TAG, which other systems read so that they never revoke
 * flight this system granted.
 */
public final class NarutoAdminSystem {
    /**
     * Other systems read flight by this exact key. Renaming it drops the flag for every player who
     * already has it.
     */
    public static final String FLIGHT_TAG = "voidscythe:NarutoAdminFlight";

    /**
     * False on a client level, which has no server to hold the switch; block removal only happens
     * on the server anyway.
     */
    public static boolean worldDamageEnabled(Level level) {
        // A client level has no server here, which is why the method returns false on the client.
        MinecraftServer server = level.m_7654_();
        return server != null && Settings.get(server).worldDamage;
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        // Every subcommand needs permission level 2.
        event.getDispatcher().register(Commands.m_82127_("narutoadmin").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("worlddamage")
                        .executes(context -> {
                            // The bare form only reports the switch. It returns 1 when on and 0
                            // when off, so a command result can test it.
                            boolean enabled = Settings.get(context.getSource().m_81377_()).worldDamage;
                            context.getSource().m_288197_(() -> Component.m_237113_("Naruto world damage: " + (enabled ? "on" : "off")), false);
                            return enabled ? 1 : 0;
                        })
                        .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                .executes(context -> {
                                    boolean enabled = BoolArgumentType.getBool(context, "enabled");
                                    Settings settings = Settings.get(context.getSource().m_81377_());
                                    settings.worldDamage = enabled;
                                    // Without marking the data dirty, the change would not be
                                    // written when the world saves.
                                    settings.m_77762_();
                                    // True sends the notice to other operators as well.
                                    context.getSource().m_288197_(() -> Component.m_237113_("Naruto world damage turned " + (enabled ? "on" : "off") + ".")
                                            .m_130940_(enabled ? ChatFormatting.GREEN : ChatFormatting.RED), true);
                                    return 1;
                                })))
                .then(Commands.m_82127_("flight")
                        .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                                .then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                                        .executes(context -> {
                                            boolean enabled = BoolArgumentType.getBool(context, "enabled");
                                            // The result is the number of players whose flight was set.
                                            int changed = 0;
                                            // The player selector throws when it matches nobody,
                                            // so a command that gets this far always counts at
                                            // least one player.
                                            for (ServerPlayer target : EntityArgument.m_91477_(context, "targets")) {
                                                setFlight(target, enabled);
                                                changed++;
                                            }
                                            // This effectively final copy is what the message
                                            // lambda captures.
                                            int count = changed;
                                            context.getSource().m_288197_(() -> Component.m_237113_("Admin flight " + (enabled ? "granted to " : "removed from ") + count + " player(s)."), true);
                                            return changed;
                                        })))));
    }

    /**
     * Removing admin flight takes flight away only outside creative and spectator, which allow it
     * on their own.
     */
    private static void setFlight(ServerPlayer player, boolean enabled) {
        if (enabled) {
            // The tag is set before flight is granted, so the tick handler keeps restoring flight
            // from then on.
            player.getPersistentData().m_128379_(FLIGHT_TAG, true);
            player.m_150110_().f_35936_ = true;
        } else {
            player.getPersistentData().m_128473_(FLIGHT_TAG);
            // In creative or spectator both flags are left alone, so the mode's own flight
            // survives.
            if (!player.m_7500_() && !player.m_5833_()) {
                // Clearing flying as well as mayfly makes a player who is airborne fall.
                player.m_150110_().f_35935_ = false;
                player.m_150110_().f_35936_ = false;
            }
        }
        // Sends the abilities to the client, which would otherwise keep its old flight state.
        player.m_6885_();
        // Shown on the action bar rather than in chat.
        player.m_5661_(Component.m_237113_(enabled ? "Admin flight enabled." : "Admin flight disabled.")
                .m_130940_(ChatFormatting.GOLD), true);
    }

    /**
     * Puts flight back whenever something else took it (a game mode change, a respawn); the
     * abilities packet goes out only on that change.
     */
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, on the server only, after the player's own update.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // A missing tag reads false, so players without admin flight are never touched.
        if (player.getPersistentData().m_128471_(FLIGHT_TAG) && !player.m_150110_().f_35936_) {
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
        }
    }

    /** Persistent data is not carried to the respawned player, so the flag is copied over. */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // Only a true flag is copied. Clone fires both on respawn after death and on return from
        // the End.
        if (event.getOriginal().getPersistentData().m_128471_(FLIGHT_TAG)) {
            event.getEntity().getPersistentData().m_128379_(FLIGHT_TAG, true);
        }
    }

    /** The switch, stored under NAME on the server's overworld. */
    private static final class Settings extends SavedData {
        private static final String NAME = "voidscythe_naruto_admin";

        /**
         * A new world starts with world damage on.
         */
        private boolean worldDamage = true;

        static Settings get(MinecraftServer server) {
            // Always the overworld's storage, so there is one switch per world whatever dimension
            // the caller is in. It is created on first use and cached after that.
            return server.m_129783_().m_8895_().m_164861_(Settings::load, Settings::new, NAME);
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            // The key is always written, so a saved switch that is off stays off.
            tag.m_128379_("worldDamage", worldDamage);
            return tag;
        }

        /** A missing key means the switch was never changed, so it stays on. */
        private static Settings load(CompoundTag tag) {
            Settings settings = new Settings();
            // A missing key loads as true. A stored false loads as false.
            settings.worldDamage = !tag.m_128441_("worldDamage") || tag.m_128471_("worldDamage");
            return settings;
        }
    }

    private NarutoAdminSystem() { }
}
