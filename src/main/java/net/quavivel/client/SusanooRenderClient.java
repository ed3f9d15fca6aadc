/*
 * Changes how EntitySusanooBase and its riders are drawn. It hides the name tags of the Susanoo
 * and of players riding it, and skips drawing the rider when SusanooRiderPolicy says the current
 * phase hides them. It also pushes the non-first-person camera back by the phase's
 * cameraBackDistance. The camera shift calls Camera's move method through reflection, and the
 * Method is cached after the first lookup.
 */
package net.quavivel.client;

import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.susanoo.SusanooRiderPolicy;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class SusanooRenderClient {
    /**
     * Filled on first use and shared by all calls. If the lookup throws, it stays null and the
     * lookup is tried again on the next frame.
     */
    private static Method cameraMoveMethod;

    private SusanooRenderClient() {
    }

    @SubscribeEvent
    public static void onRenderNameTag(RenderNameTagEvent event) {
        Entity entity = event.getEntity();
        if (entity instanceof EntitySusanooBase
                || entity instanceof Player && entity.m_20202_() instanceof EntitySusanooBase) {
            // DENY hides the name tag even in cases where it would normally be shown.
            event.setResult(Event.Result.DENY);
        }
    }

    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (event.getEntity().m_20202_() instanceof EntitySusanooBase susanoo
                && !SusanooRiderPolicy.showsRider(susanoo.getSusanooPhase())) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The camera is moved only in views other than FIRST_PERSON, as reported by m_92176_, and
        // only when a local player exists.
        if (minecraft.f_91074_ == null || minecraft.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
            return;
        }
        if (minecraft.f_91074_.m_20202_() instanceof EntitySusanooBase susanoo) {
            moveCameraBack(event.getCamera(), SusanooRiderPolicy.cameraBackDistance(susanoo.getSusanooPhase()));
        }
    }

    private static void moveCameraBack(Camera camera, double distance) {
        try {
            if (cameraMoveMethod == null) {
                cameraMoveMethod = Camera.class.getDeclaredMethod("move", double.class, double.class, double.class);
                cameraMoveMethod.setAccessible(true);
            }
            // Passes the negated distance as the first axis. If the reflective call fails, the
            // exception is ignored and the camera stays where vanilla put it.
            cameraMoveMethod.invoke(camera, -distance, 0.0D, 0.0D);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
