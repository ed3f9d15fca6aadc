/*
 * Turns an animation id into keyframes registered under the quavivel namespace, trying the id
 * itself and then its entry in ALIASES. When the id itself is missing, report logs one warning per
 * id, whether or not the alias resolved. The caller gets null when neither resolves.
 */
package net.quavivel.client.animation;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.Quavivel;

@OnlyIn(Dist.CLIENT)
public final class NYDOAnimationResolver {
    /**
     * For example, combat/weapon/sword_heavy plays combat/weapon/kunai_heavy, and the greatsword
     * walk, run and guard ids all play greatsword_idle. Map.ofEntries rejects duplicate keys when
     * the class loads.
     */
    private static final Map<String, String> ALIASES = Map.ofEntries(
        Map.entry("combat/weapon/sword_light_1", "combat/weapon/kunai_light_1"),
        Map.entry("combat/weapon/sword_light_2", "combat/weapon/kunai_light_2"),
        Map.entry("combat/weapon/sword_light_3", "combat/weapon/kunai_light_3"),
        Map.entry("combat/weapon/sword_heavy", "combat/weapon/kunai_heavy"),
        Map.entry("combat/weapon/sword_dash", "combat/weapon/kunai_dash"),
        Map.entry("combat/weapon/sword_guard", "combat/weapon/kunai_guard"),
        Map.entry("combat/weapon/sword_guard_hit", "combat/weapon/kunai_guard_hit"),
        Map.entry("combat/weapon/greatsword_walk", "combat/weapon/greatsword_idle"),
        Map.entry("combat/weapon/greatsword_run", "combat/weapon/greatsword_idle"),
        Map.entry("combat/weapon/greatsword_guard", "combat/weapon/greatsword_idle"),
        Map.entry("combat/weapon/greatsword_guard_hit", "combat/weapon/greatsword_idle"));
    /**
     * Ids already warned about. It is touched only inside the synchronized report and never
     * cleared, so each missing id is logged at most once per run.
     */
    private static final Set<String> REPORTED = new HashSet<>();

    public static KeyframeAnimation animation(String animationId) {
        // Null and blank ids return before lookup, which also keeps a null key away from
        // ALIASES.get, since an immutable map throws on it.
        if (animationId == null || animationId.isBlank()) {
            return null;
        }
        KeyframeAnimation direct = registered(animationId);
        if (direct != null) {
            return direct;
        }

        String alias = ALIASES.get(animationId);
        KeyframeAnimation stand = alias == null ? null : registered(alias);
        report(animationId, alias, stand != null);
        return stand;
    }

    private static KeyframeAnimation registered(String animationId) {
        return PlayerAnimationRegistry.getAnimation(new ResourceLocation("quavivel", animationId));
    }

    private static synchronized void report(String animationId, String alias, boolean standInFound) {
        if (!REPORTED.add(animationId)) {
            return;
        }
        if (standInFound) {
            Quavivel.LOGGER.warn("Animation {} does not ship; standing in {}", animationId, alias);
        } else {
            Quavivel.LOGGER.warn("Animation {} does not ship and has no stand-in, so whatever asked for it will fall back to a procedural pose", animationId);
        }
    }

    private NYDOAnimationResolver() {
    }
}
