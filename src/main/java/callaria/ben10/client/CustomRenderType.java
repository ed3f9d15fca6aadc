package callaria.ben10.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Render types for the glowing parts of aliens.
 */
public class CustomRenderType {

    /**
     * Full-bright, translucent texture drawn on top of the model, as for glowing eyes.
     */
    public static RenderType customEyes(ResourceLocation texture) {
        // Only the texture is passed in; what the result looks like is decided by the render type
        // returned here.
        return RenderType.m_110488_(texture);
    }
}
