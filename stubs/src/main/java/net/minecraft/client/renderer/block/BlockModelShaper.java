// Stand-in for net.minecraft.client.renderer.block.BlockModelShaper (Minecraft 1.20.1): the block models' sprites.
// No block atlas is loaded on this host, so every state has the missing sprite, the whole atlas.
package net.minecraft.client.renderer.block;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelShaper {
    private final TextureAtlasSprite missing = new TextureAtlasSprite(0.0F, 1.0F, 0.0F, 1.0F);

    /** getParticleIcon */
    public TextureAtlasSprite m_110882_(BlockState state) {
        return missing;
    }
}
