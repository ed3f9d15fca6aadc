// Stand-in for net.minecraft.client.renderer.texture.TextureAtlas (Minecraft 1.20.1): the atlas ids the mod names.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    /** LOCATION_BLOCKS */
    public static final ResourceLocation f_118259_ = new ResourceLocation("minecraft", "textures/atlas/blocks.png");
}
