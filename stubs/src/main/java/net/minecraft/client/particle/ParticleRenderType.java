// Stand-in for net.minecraft.client.particle.ParticleRenderType (Minecraft 1.20.1): begin/end of a particle batch; nothing is drawn.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;
import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    /** PARTICLE_SHEET_TRANSLUCENT */
    ParticleRenderType f_107431_ = batch("PARTICLE_SHEET_TRANSLUCENT", true);

    /** TERRAIN_SHEET */
    ParticleRenderType f_107429_ = batch("TERRAIN_SHEET", true);

    /** CUSTOM: the particle draws itself */
    ParticleRenderType f_107433_ = batch("CUSTOM", false);

    /** begin */
    void m_6505_(BufferBuilder builder, TextureManager textureManager);

    /** end */
    void m_6294_(Tesselator tesselator);

    /** A render type that begins nothing and, when it has a batch of its own, ends it through the tesselator. */
    private static ParticleRenderType batch(String name, boolean endsBatch) {
        return new ParticleRenderType() {
            // Minecraft's sheet types set the texture and start the builder here.
            @Override
            public void m_6505_(BufferBuilder builder, TextureManager textureManager) {
            }

            @Override
            public void m_6294_(Tesselator tesselator) {
                if (endsBatch) tesselator.m_85914_();
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
