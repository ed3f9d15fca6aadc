// Stand-in for dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier (playerAnimator 1.0): cross-fade.
package dev.kosmx.playerAnim.api.layered.modifier;

import dev.kosmx.playerAnim.core.util.Ease;

public abstract class AbstractFadeModifier extends AbstractModifier {
    protected int time = 0;
    protected final int length;

    protected AbstractFadeModifier(int length) {
        this.length = length;
    }

    @Override
    public boolean isActive() { return length > time; }

    @Override
    public void tick() {
        super.tick();
        time++;
    }

    /**
     * get3DTransform is inherited unchanged, so getAlpha is never applied, unlike playerAnimator,
     * which blends by it.
     */
    protected abstract float getAlpha(String modelName, float progress);

    public static AbstractFadeModifier standardFadeIn(int length, Ease ease) {
        return new AbstractFadeModifier(length) {
            @Override
            protected float getAlpha(String modelName, float progress) { return ease.invoke(progress); }
        };
    }
}
