/*
 * Mixin accessor interface that lets mod code call Camera's setRotation, setPosition, move and
 * getMaxZoom methods and read its eyeHeight and eyeHeightOld fields. Callers cast a Camera to this
 * interface. The nydo$ prefix keeps these method names separate from Camera's own members.
 */
package net.quavivel.mixin;

import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Camera.class)
public interface CameraAccessor {
    @Invoker("setRotation")
    void nydo$setRotation(float yaw, float pitch);

    @Invoker("setPosition")
    void nydo$setPosition(double x, double y, double z);

    @Invoker("move")
    void nydo$move(double horizontal, double vertical, double length);

    @Invoker("getMaxZoom")
    double nydo$getMaxZoom(double desiredDistance);

    @Accessor("eyeHeight")
    float nydo$getEyeHeight();

    @Accessor("eyeHeightOld")
    float nydo$getEyeHeightOld();
}
