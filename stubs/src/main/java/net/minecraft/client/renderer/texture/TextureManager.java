// Stand-in for net.minecraft.client.renderer.texture.TextureManager (Minecraft 1.20.1): one texture object per location, created on first request.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> byPath = new HashMap<>();

    /** getTexture */
    public AbstractTexture m_118506_(ResourceLocation location) {
        // Nothing is loaded here, unlike Minecraft's SimpleTexture.
        return byPath.computeIfAbsent(location, l -> new AbstractTexture() { });
    }
}
