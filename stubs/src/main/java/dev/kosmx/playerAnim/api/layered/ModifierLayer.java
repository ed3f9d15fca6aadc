// Stand-in for dev.kosmx.playerAnim.api.layered.ModifierLayer (playerAnimator 1.0): an animation with modifiers.
package dev.kosmx.playerAnim.api.layered;

import java.util.ArrayList;
import java.util.List;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractModifier;
import dev.kosmx.playerAnim.core.util.Vec3f;

public class ModifierLayer<T extends IAnimation> implements IAnimation {
    private final List<AbstractModifier> modifiers = new ArrayList<>();
    T animation;

    public ModifierLayer(T animation, AbstractModifier... modifiers) {
        this.animation = animation;
        for (AbstractModifier m : modifiers) addModifierLast(m);
    }

    public ModifierLayer() {
        this(null);
    }

    public T getAnimation() { return animation; }

    public void setAnimation(T animation) {
        this.animation = animation;
        linkModifiers();
    }

    public void replaceAnimationWithFade(AbstractFadeModifier fadeModifier, T newAnimation, boolean fadeFromNothing) {
        if (fadeFromNothing || getAnimation() != null && getAnimation().isActive()) {
            // linkModifiers in addModifierLast replaces this anim at once, so nothing fades from
            // the old animation, unlike playerAnimator, which keeps it as the fade's start and
            // blends.
            fadeModifier.setAnim(animation);
            addModifierLast(fadeModifier);
        }
        setAnimation(newAnimation);
    }

    public void addModifierLast(AbstractModifier modifier) {
        modifiers.add(modifier);
        linkModifiers();
    }

    public void removeModifier(int idx) {
        modifiers.remove(idx);
        linkModifiers();
    }

    public int size() { return modifiers.size(); }

    public AbstractModifier getModifier(int idx) { return modifiers.get(idx); }

    private void linkModifiers() {
        for (int i = 0; i < modifiers.size(); i++) {
            modifiers.get(i).setAnim(i + 1 < modifiers.size() ? modifiers.get(i + 1) : animation);
        }
    }

    @Override
    public void tick() {
        for (int i = 0; i < modifiers.size(); i++) {
            if (modifiers.get(i) instanceof AbstractFadeModifier fade && !fade.isActive()) {
                removeModifier(i--);
            }
        }
        if (!modifiers.isEmpty()) modifiers.get(0).tick();
        else if (animation != null) animation.tick();
    }

    @Override
    public boolean isActive() {
        return !modifiers.isEmpty() ? modifiers.get(0).isActive() : animation != null && animation.isActive();
    }

    @Override
    public Vec3f get3DTransform(String modelName, TransformType type, float tickDelta, Vec3f value0) {
        if (!modifiers.isEmpty()) return modifiers.get(0).get3DTransform(modelName, type, tickDelta, value0);
        return animation != null ? animation.get3DTransform(modelName, type, tickDelta, value0) : value0;
    }

    @Override
    public void setupAnim(float tickDelta) {
        if (!modifiers.isEmpty()) modifiers.get(0).setupAnim(tickDelta);
        else if (animation != null) animation.setupAnim(tickDelta);
    }
}
