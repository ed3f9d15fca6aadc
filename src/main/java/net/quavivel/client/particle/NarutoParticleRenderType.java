package net.quavivel.client.particle;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import org.lwjgl.opengl.GL11;

/**
 * The quavivel particle render types: one translucent textured quad type per
 * texture, with either nearest (pixel art) or smooth filtering.
 */
@OnlyIn(Dist.CLIENT)
public final class NarutoParticleRenderType {
    /** The shared particle sheet. */
    public static final ResourceLocation PARTICLES_PNG =
            new ResourceLocation("quavivel", "textures/particles.png");
    /** Black seal texture. */
    public static final ResourceLocation SEAL_BLACK =
            new ResourceLocation("quavivel", "textures/seal_black_512.png");
    /** White swirl texture. */
    public static final ResourceLocation SWIRL_WHITE =
            new ResourceLocation("quavivel", "textures/swirl_white_2.png");
    /** Sonic boom texture. */
    public static final ResourceLocation SONIC_BOOM =
            new ResourceLocation("quavivel", "textures/sonicboom.png");
    /** Solid white square sprite. */
    public static final ResourceLocation WHITE_SQUARE =
            new ResourceLocation("quavivel", "textures/white_square.png");

    /** Particle-sheet quads with nearest filtering. */
    public static final ParticleRenderType PARTICLE_SHEET_TRANSLUCENT =
            textured(PARTICLES_PNG, true, "quavivel:particle_sheet_translucent");
    /** Seal texture with smooth filtering. */
    public static final ParticleRenderType SEAL_TEXTURE =
            textured(SEAL_BLACK, false, "quavivel:seal_texture");
    /** Swirl texture with smooth filtering. */
    public static final ParticleRenderType SWIRL_TEXTURE =
            textured(SWIRL_WHITE, false, "quavivel:swirl_texture");
    /** Sonic boom texture with smooth filtering. */
    public static final ParticleRenderType SONIC_BOOM_TEXTURE =
            textured(SONIC_BOOM, false, "quavivel:sonic_boom_texture");
    /** White square texture with nearest filtering. */
    public static final ParticleRenderType WHITE_TEXTURE =
            textured(WHITE_SQUARE, true, "quavivel:white_texture");

    /**
     * Builds a textured quads type in the particle vertex format: depth
     * writes off, no cull, standard alpha blend, the texture with
     * blur=!pixelFilter and no mipmap, plus NEAREST filters when
     * {@code pixelFilter} is set.
     */
    private static ParticleRenderType textured(ResourceLocation texture, boolean pixelFilter,
            String label) {
        // A new anonymous type is built per call, so each public constant is a separate render
        // type.
        return new ParticleRenderType() {
            @Override
            public void m_6505_(BufferBuilder buffer, TextureManager textureManager) {
                // Depth writes are off so translucent quads do not hide each other; end() turns
                // them back on.
                RenderSystem.depthMask(false);
                RenderSystem.disableCull();
                RenderSystem.enableBlend();
                RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA,
                        GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
                // Uses the particle shader, matching the particle vertex format set up below.
                RenderSystem.setShader(GameRenderer::m_172829_);

                AbstractTexture texObj = textureManager.m_118506_(texture);
                // Blur is the inverse of pixelFilter, and mipmapping is always off.
                texObj.m_117960_(!pixelFilter, false);
                RenderSystem.setShaderTexture(0, texture);
                int id = texObj.m_117963_();
                // The texture is bound before the NEAREST parameters are set, so the filters apply
                // to this texture and not to whatever was bound before.
                RenderSystem.bindTexture(id);
                if (pixelFilter) {
                    GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_NEAREST);
                    GlStateManager._texParameter(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_NEAREST);
                }

                // Starts quads in the particle vertex format. Particles written in any other
                // format will not match this buffer.
                buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85813_);
            }

            @Override
            public void m_6294_(Tesselator tesselator) {
                // Draws the batch first, then restores depth writes, culling and blending, undoing
                // what begin() changed except the blend function and shader.
                tesselator.m_85914_();
                RenderSystem.depthMask(true);
                RenderSystem.enableCull();
                RenderSystem.disableBlend();
            }

            @Override
            public String toString() {
                return label;
            }
        };
    }

    private NarutoParticleRenderType() {
    }
}
