// Stand-in for software.bernie.geckolib.core.animation.RawAnimation (GeckoLib 4): a queued list of animation stages.
package software.bernie.geckolib.core.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class RawAnimation {
    public enum LoopType { DEFAULT, PLAY_ONCE, HOLD_ON_LAST_FRAME, LOOP }

    public record Stage(String animationName, LoopType loopType, int additionalTicks) {
    }

    private final List<Stage> animationList = new ArrayList<>();

    private RawAnimation() {
    }

    public static RawAnimation begin() {
        return new RawAnimation();
    }

    /**
     * GeckoLib's builder also has thenWait and thenPlayXTimes, which this stub lacks.
     */
    public RawAnimation thenPlay(String animationName) { return then(animationName, LoopType.PLAY_ONCE); }

    public RawAnimation thenLoop(String animationName) { return then(animationName, LoopType.LOOP); }

    public RawAnimation thenPlayAndHold(String animation) { return then(animation, LoopType.HOLD_ON_LAST_FRAME); }

    public RawAnimation then(String animationName, LoopType loopType) {
        animationList.add(new Stage(animationName, loopType, 0));
        return this;
    }

    public List<Stage> getAnimationStages() { return animationList; }

    @Override
    public boolean equals(Object obj) {
        return this == obj || obj instanceof RawAnimation other && animationList.equals(other.animationList);
    }

    @Override
    public int hashCode() { return Objects.hash(animationList); }
}
