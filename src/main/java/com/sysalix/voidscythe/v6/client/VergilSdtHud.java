/*
 * After the hotbar overlay is drawn, draws the SDT meter panel in the top-left corner. It appears
 * while the player holds an SDT weapon or SDT is active. Dante mode draws orange filled rectangles
 * with a label, and other modes draw a frame texture. Both show bars and a text line sized from
 * the meter that VergilSdtClientState keeps for the local player.
 */
package com.sysalix.voidscythe.v6.client;

import com.sysalix.voidscythe.v6.system.VergilSdtSystem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class VergilSdtHud {
    private static final ResourceLocation FRAME = new ResourceLocation("voidscythe",
        "textures/gui/vergil_background.png");

    private VergilSdtHud() {}

    @SubscribeEvent
    public static void render(RenderGuiOverlayEvent.Post event) {
        // Because this only matches the hotbar overlay's id, the panel is drawn once per frame.
        if (!event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) return;
        if (!VergilSdtSystem.isSdtWeapon(minecraft.f_91074_.m_21205_())
            && !VergilSdtSystem.isActive(minecraft.f_91074_)) return;
        // While SDT is active, the player's current mode decides the style. Otherwise the held
        // weapon decides it.
        boolean dante = VergilSdtSystem.isActive(minecraft.f_91074_)
            ? VergilSdtSystem.isDante(minecraft.f_91074_)
            : VergilSdtSystem.isDanteWeapon(minecraft.f_91074_.m_21205_());

        int x = 7;
        int y = 7;
        GuiGraphics graphics = event.getGuiGraphics();
        // 262 is the frame width, so the panel scales with m_280182_() up to 0.60. For example,
        // 427 gives 427 × 0.3 / 262 ≈ 0.49, and 600 gives about 0.69, which is capped to 0.60.
        float scale = Math.min(0.60F, graphics.m_280182_() * 0.3F / 262.0F);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        if (dante) {
            graphics.m_280509_(x + 86, y + 23, x + 218, y + 72, 0xDD240C08);
            graphics.m_280509_(x + 86, y + 23, x + 218, y + 25, 0xFFFF7106);
            graphics.m_280056_(minecraft.f_91062_, "DANTE", x + 94, y + 26, 0xFFFF7106, true);
        } else {
            // Takes the 262×94 region at the origin of a 512×512 texture sheet.
            graphics.m_280163_(FRAME, x, y, 0, 0, 262, 94, 512, 512);
        }
        // Maps a meter of 0 to 1000 onto a bar of 0 to 112 pixels, so a meter of 500 gives a width
        // of 56.
        int width = Math.round(112F * VergilSdtClientState.localMeter() / 1000F);
        int meter = dante ? 0xFFFF7106 : 0xFF35D9FF;
        graphics.m_280509_(x + 94, y + 36, x + 94 + width, y + 42, meter);
        graphics.m_280509_(x + 94, y + 44, x + 94 + width, y + 47,
            dante ? 0xFFAA3000 : 0xFF8D42FF);
        // The label reads SIN DEVIL TRIGGER while active, and otherwise shows the rounded meter,
        // such as SDT 734/1000.
        String label = VergilSdtSystem.isActive(minecraft.f_91074_) ? "SIN DEVIL TRIGGER"
            : "SDT " + Math.round(VergilSdtClientState.localMeter()) + "/1000";
        graphics.m_280056_(minecraft.f_91062_, label, x + 92, y + 55,
            dante ? 0xFF9A45 : VergilSdtSystem.isActive(minecraft.f_91074_) ? 0x62E8FF : 0xD8D8F0, true);
        graphics.m_280168_().m_85849_();
    }
}
