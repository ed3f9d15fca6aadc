/*
 * Shifts the client camera while the local player rides a live EntityNineTails.EntityCustom
 * outside first-person view. Each camera-angle event checks that state, picks a distance from
 * isKCM, and moves the Camera by reflection. The reflection uses a Method cached in a static
 * field.
 */
package net.quavivel.client;

import java.lang.reflect.Method;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.entity.EntityNineTails;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT)
public final class BijuBigModeCameraClient {
    private static Method cameraMoveMethod;

    private BijuBigModeCameraClient() {
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is moved without f_91073_ and f_91074_, or when m_92176_() reports
        // CameraType.FIRST_PERSON.
        if (minecraft.f_91073_ == null
                || minecraft.f_91074_ == null
                || minecraft.f_91066_.m_92176_() == CameraType.FIRST_PERSON) {
            return;
        }

        Entity ridingEntity = minecraft.f_91074_.m_20202_();
        // Applies only when the ridden entity is that type, m_213877_() is false and m_6084_() is
        // true.
        if (!(ridingEntity instanceof EntityNineTails.EntityCustom kurama)
                || kurama.m_213877_()
                || !kurama.m_6084_()) {
            return;
        }

        double extraBackDistance = kurama.isKCM() ? 34.0D : 30.0D;
        moveCameraBack(event.getCamera(), extraBackDistance);
    }

    /**
     * The Method is looked up once and reused. If lookup or invoke throws, the exception is
     * swallowed and the camera is left as it was. A failed lookup leaves the field null, so it is
     * retried on the next event.
     */
    private static void moveCameraBack(Camera camera, double distance) {
        try {
            if (cameraMoveMethod == null) {
                cameraMoveMethod = Camera.class.getDeclaredMethod("move", double.class, double.class, double.class);
                cameraMoveMethod.setAccessible(true);
            }
            // The distance is passed negated as the first of three offsets, the other two being
            // zero; for example, KCM passes -34.0.
            cameraMoveMethod.invoke(camera, -distance, 0.0D, 0.0D);
        } catch (ReflectiveOperationException ignored) {
        }
    }
}
