/*
 * Keeps one shimmer point light per player in a map keyed by UUID. addLight creates and stores the
 * light, and a later updateLightPos moves the stored light to one block above the player.
 * renderBloomTexture hands a drawing callback to shimmer's block bloom post-processing.
 */
package callaria.ben10.client.util;

import com.lowdragmc.shimmer.client.light.ColorPointLight;
import com.lowdragmc.shimmer.client.light.LightManager;
import com.lowdragmc.shimmer.client.postprocessing.PostProcessing;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

import org.joml.Vector3f;

/**
 * Bridge to the shimmer mod: a light that follows each player, and the bloom pass for glowing
 * aliens. Without shimmer no lights are kept.
 */
@OnlyIn(Dist.CLIENT)
public class ShimmerUtil {
    /** Omnitrix green. */
    private static final int LIGHT_COLOR = 0xFF33FF33;
    private static final float LIGHT_RADIUS = 6.0F;
    /**
     * Stays empty when shimmer is not loaded, which makes updateLightPos do nothing; adding a
     * light for a player who already has one replaces that player's map entry.
     */
    private static final Map<UUID, ColorPointLight> LIGHTS = new HashMap<>();

    public static void addLight(Player player) {
        if (ModList.get().isLoaded("shimmer"))
            LIGHTS.put(player.m_20148_(), LightManager.INSTANCE.addPlayerItemLight(position(player), LIGHT_COLOR, LIGHT_RADIUS, player.m_20148_()));
    }

    public static void updateLightPos(Player player) {
        // A player who never got a light has no entry, so the null check skips them.
        ColorPointLight light = LIGHTS.get(player.m_20148_());
        if (light != null) {
            Vector3f pos = position(player);
            light.setPos(pos.x(), pos.y(), pos.z());
        }
    }

    public static void renderBloomTexture(Consumer<MultiBufferSource> renderer) {
        PostProcessing.getBlockBloom().postEntity(renderer);
    }

    private static Vector3f position(Player player) {
        Vec3 pos = player.m_20182_();
        // Lifted one block above the player's position, e.g. a player standing at y 64 gets a
        // light at y 65.
        return new Vector3f((float) pos.f_82479_, (float) pos.f_82480_ + 1.0F, (float) pos.f_82481_);
    }
}
