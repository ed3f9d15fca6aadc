// Stand-in for dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer (playerAnimator 1.0): plays a keyframe
// animation tick by tick (transforms are not evaluated; the host loads no animation data).
package dev.kosmx.playerAnim.api.layered;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class KeyframeAnimationPlayer implements IAnimation {
    private final KeyframeAnimation data;
    private int currentTick;
    private boolean isRunning = true;
    private FirstPersonMode firstPersonMode = FirstPersonMode.NONE;
    private FirstPersonConfiguration firstPersonConfiguration = new FirstPersonConfiguration();

    public KeyframeAnimationPlayer(KeyframeAnimation animation) {
        this.data = animation;
    }

    public KeyframeAnimation getData() { return data; }

    public int getTick() { return currentTick; }

    public void stop() { isRunning = false; }

    @Override
    public void tick() {
        if (isRunning) {
            currentTick++;
            // An infinite animation just keeps counting here, unlike playerAnimator, which loops
            // it back.
            if (!data.isInfinite && currentTick > data.endTick) stop();
        }
    }

    @Override
    public boolean isActive() { return isRunning; }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) { return value0; }

    @Override
    public void setupAnim(float tickDelta) { }

    public KeyframeAnimationPlayer setFirstPersonMode(FirstPersonMode mode) {
        this.firstPersonMode = mode;
        return this;
    }

    public KeyframeAnimationPlayer setFirstPersonConfiguration(FirstPersonConfiguration configuration) {
        this.firstPersonConfiguration = configuration;
        return this;
    }

    @Override
    public FirstPersonMode getFirstPersonMode(float tickDelta) { return firstPersonMode; }

    @Override
    public FirstPersonConfiguration getFirstPersonConfiguration(float tickDelta) { return firstPersonConfiguration; }
}
