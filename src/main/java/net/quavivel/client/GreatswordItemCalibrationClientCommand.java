/*
 * Registers client-side commands. nyitemcalib, nyitemcalib open and nygreatswordcalib all open the
 * calibration screen. nyitemcalib off calls NYItemHandCalibration.disable, and nyitemcalib reset
 * calls resetValues; each of these two also posts a chat line to f_91074_ when it exists. Every
 * handler passes its work to minecraft.execute and returns 1 right away.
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
import net.quavivel.client.animation.NYItemHandCalibration;
import net.quavivel.client.gui.GreatswordItemCalibrationScreen;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class GreatswordItemCalibrationClientCommand {
    private GreatswordItemCalibrationClientCommand() {
    }

    @SubscribeEvent
    public static void register(RegisterClientCommandsEvent event) {
        CommandDispatcher<CommandSourceStack> dispatcher = event.getDispatcher();

        // Bare nyitemcalib and nyitemcalib open both run the same open(), and the second root
        // literal is a plain alias for it.
        dispatcher.register(Commands.m_82127_("nyitemcalib")
                .executes(ctx -> open())
                .then(Commands.m_82127_("open").executes(ctx -> open()))
                .then(Commands.m_82127_("off").executes(ctx -> off()))
                .then(Commands.m_82127_("reset").executes(ctx -> reset())));

        dispatcher.register(Commands.m_82127_("nygreatswordcalib").executes(ctx -> open()));
    }

    private static int open() {
        Minecraft minecraft = Minecraft.m_91087_();
        // The command returns success immediately; the screen is opened by the task handed to
        // execute.
        minecraft.execute(GreatswordItemCalibrationScreen::open);
        return 1;
    }

    private static int off() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.execute(() -> {
            NYItemHandCalibration.disable();
            // Only the chat line depends on f_91074_; disable runs even when it is null.
            if (minecraft.f_91074_ != null) {
                minecraft.f_91074_.m_5661_(Component.m_237113_("NYDO ItemCalib apagado."), false);
            }
        });
        return 1;
    }

    private static int reset() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.execute(() -> {
            NYItemHandCalibration.resetValues();
            // Only the chat line depends on f_91074_; resetValues runs even when it is null.
            if (minecraft.f_91074_ != null) {
                minecraft.f_91074_.m_5661_(Component.m_237113_("NYDO ItemCalib valores reiniciados."), false);
            }
        });
        return 1;
    }
}
