/*
 * Registers three server commands on the Forge event bus, each gated by the same source check and
 * taking one player argument. resetCD and resetcd share one handler that clears the player's item
 * cooldowns for every legendary weapon plus the ability cooldowns kept by AbilityCooldowns,
 * UnlimitedBladeWorksManager and ModuloYujiDomainManager, then reports back. prisonrealm_release
 * asks PrisonRealmSystem to free the player and reports whether anyone was sealed.
 */
package com.sysalix.voidscythe.command;

import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.ModuloYujiDomainManager;
import com.sysalix.voidscythe.item.PrisonRealmSystem;
import com.sysalix.voidscythe.item.UnlimitedBladeWorksManager;
import com.sysalix.voidscythe.registry.ModItems;
import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ModCommands {
    /**
     * Private constructor; the class only holds static members.
     */
    private ModCommands() {
    }

    @SubscribeEvent
    public static void registerCommands(RegisterCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Brigadier literals match by exact case, so both spellings are registered with identical
        // trees.
        dispatcher.register(Commands.m_82127_("resetCD")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> resetCooldowns(
                                context.getSource(),
                                EntityArgument.m_91474_(context, "player")
                        ))));

        dispatcher.register(Commands.m_82127_("resetcd")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> resetCooldowns(
                                context.getSource(),
                                EntityArgument.m_91474_(context, "player")
                        ))));

        dispatcher.register(Commands.m_82127_("prisonrealm_release")
                .requires(source -> source.m_6761_(2))
                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .executes(context -> releasePrisoner(
                                context.getSource(),
                                EntityArgument.m_91474_(context, "player")
                        ))));
    }

    private static int resetCooldowns(CommandSourceStack source, ServerPlayer player) {
        // Each registry entry's get() yields the Item whose cooldown is cleared.
        ModItems.legendaryWeapons().forEach(item -> clearCooldown(player, item.get()));
        AbilityCooldowns.clearAll(player);
        UnlimitedBladeWorksManager.resetCooldowns(player);
        ModuloYujiDomainManager.resetCooldowns(player);

        // The message sits in a lambda, so resetMessage runs only when m_288197_ invokes it.
        source.m_288197_(() -> resetMessage(player), true);
        // Returns 1 unconditionally, since the reset steps have no check that could fail.
        return 1;
    }

    private static MutableComponent resetMessage(ServerPlayer player) {
        // Builds the feedback by appending styled pieces in order, reading "Reset Void Scythe, Key
        // to the Gate of Babylon, and Ea cooldowns for <name>." with the player's profile name in
        // yellow.
        return Component.m_237113_("Reset ")
                .m_7220_(Component.m_237113_("Void Scythe").m_130940_(ChatFormatting.DARK_PURPLE))
                .m_7220_(Component.m_237113_(", "))
                .m_7220_(Component.m_237113_("Key to the Gate of Babylon").m_130940_(ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_(", and "))
                .m_7220_(Component.m_237113_("Ea").m_130940_(ChatFormatting.RED))
                .m_7220_(Component.m_237113_(" cooldowns for "))
                .m_7220_(Component.m_237113_(player.m_36316_().getName()).m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_("."));
    }

    private static int releasePrisoner(CommandSourceStack source, ServerPlayer player) {
        // forceRelease's boolean decides both the message text and the command result.
        boolean released = PrisonRealmSystem.forceRelease(player);

        source.m_288197_(() -> Component.m_237113_(
                released
                        ? "Released " + player.m_36316_().getName() + " from the Prison Realm."
                        : player.m_36316_().getName() + " is not sealed in the Prison Realm."
        ), true);

        // A result of 0 marks the case where the player was not sealed; 1 means a release
        // happened.
        return released ? 1 : 0;
    }

    private static void clearCooldown(ServerPlayer player, Item item) {
        // Wraps the single call so the forEach in resetCooldowns can apply it per item.
        player.m_36335_().m_41527_(item);
    }
}
