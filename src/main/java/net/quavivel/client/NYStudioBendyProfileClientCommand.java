/*
 * Registers a client-only command, nybendyprofiles. On its own it reports how many
 * NYStudioBendyProfiles are loaded, reload reloads them and reports again, and folder prints the
 * two folders they are read from. Each branch replies to the local player in chat.
 */
package net.quavivel.client;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.client.animation.NYStudioBendyProfiles;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class NYStudioBendyProfileClientCommand {
    private NYStudioBendyProfileClientCommand() {}

    @SubscribeEvent
    public static void register(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();
        // The bare literal runs status, while reload and folder are child literals with their own
        // executors.
        dispatcher.register(Commands.m_82127_("nybendyprofiles")
                .executes(context -> status())
                .then(Commands.m_82127_("reload").executes(context -> reload()))
                .then(Commands.m_82127_("folder").executes(context -> folder())));
    }

    private static int status() {
        say("NYDO Bendy profiles cargados: " + NYStudioBendyProfiles.loadedCount());
        // Returning 1 reports one success to Brigadier; every branch here returns 1, so none
        // reports failure.
        return 1;
    }

    private static int reload() {
        NYStudioBendyProfiles.reload();
        say("NYDO Bendy profiles recargados: " + NYStudioBendyProfiles.loadedCount());
        return 1;
    }

    private static int folder() {
        say("Carpeta final: " + NYStudioBendyProfiles.preferredProfileFolder());
        say("También lee exports de Studio: " + NYStudioBendyProfiles.studioExportFolder());
        return 1;
    }

    private static void say(String text) {
        Minecraft mc = Minecraft.m_91087_();
        // With no local player the text is dropped silently, and the command still counts as a
        // success.
        if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237113_(text), false);
    }
}
