// Stand-in for dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry (playerAnimator 1.0): animations loaded
// from resource packs by id. The host loads no client resources, so none are known.
package dev.kosmx.playerAnim.minecraftApi;

import java.util.HashMap;
import java.util.Map;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import net.minecraft.resources.ResourceLocation;

public final class PlayerAnimationRegistry {
    private static final Map<ResourceLocation, KeyframeAnimation> animations = new HashMap<>();

    private PlayerAnimationRegistry() {
    }

    public static KeyframeAnimation getAnimation(ResourceLocation identifier) {
        // Always null: nothing fills this map.
        return animations.get(identifier);
    }
}
