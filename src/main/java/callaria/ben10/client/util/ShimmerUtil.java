package callaria.ben10.client.util;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

/**
 * Bridge to the shimmer mod: a light that follows each player, and the bloom pass for glowing
 * aliens. Without shimmer no lights are kept.
 */
@OnlyIn(Dist.CLIENT)
public class ShimmerUtil {
    private static final Map<UUID, Vec3> LIGHTS = new HashMap<>();

    public static void addLight(Player player) {
        if (ModList.get().isLoaded("shimmer"))
            LIGHTS.put(player.m_20148_(), player.m_20182_());
    }

    public static void updateLightPos(Player player) {
        LIGHTS.computeIfPresent(player.m_20148_(), (uuid, pos) -> player.m_20182_());
    }

    public static void renderBloomTexture(Consumer<MultiBufferSource> renderer) {
        renderer.accept(Minecraft.m_91087_().m_91269_().m_110104_());
    }
}
