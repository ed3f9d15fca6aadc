/*
 * Positions the camera from the lock-on system's own yaw and pitch rather than the player's look.
 * shouldTakeOver gates it: the camera entity must be the local player, combat must be enabled with
 * a nonnegative lock-on target id and an initialized lock-on camera, and the view must be
 * third-person back. setup first posts a cancellable event. It then writes interpolated rotation
 * and position through the CameraAccessor mixin and applies a pull-back or sleeping adjustment. It
 * returns true only when it has placed the camera itself.
 */
package net.quavivel.combat.client.camera;

import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.MinecraftForge;
import net.quavivel.combat.client.NYCombatClientState;
import net.quavivel.combat.client.NYCombatLockOnClient;
import net.quavivel.mixin.CameraAccessor;

public final class NYLockOnCameraController {
    public static boolean shouldTakeOver(Entity cameraEntity) {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null
                && cameraEntity == mc.f_91074_
                && NYCombatClientState.isEnabled()
                && NYCombatClientState.getLockOnTargetId() >= 0
                && NYCombatLockOnClient.isCameraInitialized()
                && mc.f_91066_.m_92176_() == CameraType.THIRD_PERSON_BACK;
    }

    public static boolean setup(Camera camera, float partialTick) {
        NYLockOnCameraSetupEvent cameraEvent = new NYLockOnCameraSetupEvent(camera, partialTick);
        // If a listener cancels the event, setup returns false before any rotation or position is
        // written.
        if (MinecraftForge.EVENT_BUS.post(cameraEvent)) {
            return false;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            return false;
        }

        CameraAccessor accessor = (CameraAccessor) camera;
        float yaw = NYCombatLockOnClient.getCameraYaw();
        float oldYaw = NYCombatLockOnClient.getCameraYawOld();
        float pitch = NYCombatLockOnClient.getCameraPitch();
        float oldPitch = NYCombatLockOnClient.getCameraPitchOld();
        // Blends last tick's and this tick's lock-on angles by partialTick, so the view moves
        // smoothly between ticks.
        float renderYaw = Mth.m_14189_(partialTick, oldYaw, yaw);
        float renderPitch = Mth.m_14189_(partialTick, oldPitch, pitch);
        accessor.nydo$setRotation(renderYaw, renderPitch);

        Entity cameraEntity = camera.m_90592_();
        double x = Mth.m_14139_((double) partialTick, cameraEntity.f_19790_, cameraEntity.m_20185_());
        // Height is the interpolated eye height added to the entity's interpolated base y.
        double y = Mth.m_14179_(partialTick, accessor.nydo$getEyeHeightOld(), accessor.nydo$getEyeHeight())
                + Mth.m_14139_((double) partialTick, cameraEntity.f_19791_, cameraEntity.m_20186_());
        double z = Mth.m_14139_((double) partialTick, cameraEntity.f_19792_, cameraEntity.m_20189_());
        accessor.nydo$setPosition(x, y, z);

        if (camera.m_90594_()) {
            // Pulls the camera back along its view by the accessor's max zoom for a requested
            // distance of 4.0.
            accessor.nydo$move(-accessor.nydo$getMaxZoom(4.0), 0.0, 0.0);
        } else if (cameraEntity instanceof LivingEntity living && living.m_5803_()) {
            Direction sleepDir = living.m_21259_();
            // A sleeping living entity faces opposite its Direction's angle, or 0 when there is
            // none. Pitch is level and the camera is lifted by 0.3.
            accessor.nydo$setRotation(sleepDir != null ? sleepDir.m_122435_() - 180.0f : 0.0f, 0.0f);
            accessor.nydo$move(0.0, 0.3, 0.0);
        }
        return true;
    }

    private NYLockOnCameraController() {
    }
}
