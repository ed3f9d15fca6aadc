// Stand-in for dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess (playerAnimator 1.0): the animation layers of
// a client player, created on first access by the registered factories.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    private PlayerAnimationAccess() {
    }

    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        return DATA.computeIfAbsent(player, p -> {
            PlayerAssociatedAnimationData data = new PlayerAssociatedAnimationData();
            for (PlayerAnimationFactory.FactoryHolder.Entry e : PlayerAnimationFactory.ANIMATION_DATA_FACTORY.factories) {
                IAnimation anim = e.factory().invoke(p);
                // Priority is ignored and layers are kept only by id, unlike playerAnimator, which
                // also stacks each layer on the player by priority.
                if (anim != null) data.set(e.id(), anim);
            }
            return data;
        });
    }

    public static class PlayerAssociatedAnimationData {
        private final Map<ResourceLocation, IAnimation> layers = new HashMap<>();

        public IAnimation get(ResourceLocation id) { return layers.get(id); }

        public void set(ResourceLocation id, IAnimation animation) { layers.put(id, animation); }
    }
}
