/*
 * Loads two custom shaders during RegisterShadersEvent and hands them out. lit() and procedural()
 * return a custom shader only when no shader pack is reported active and registration has stored
 * that shader; otherwise they return GameRenderer.m_172835_().
 */
package net.quavivel.client.vfx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import java.io.IOException;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

/** Registers the custom VFX shaders, falling back to vanilla ones while a shaderpack is active. */
final class NydoVfxShaders {
    /**
     * Set by the registration callback; null until then, which makes the getter fall back.
     */
    private static ShaderInstance lit;
    private static ShaderInstance procedural;

    /**
     * Builds lit first. An IOException from either constructor propagates, and if lit fails,
     * procedural is never registered.
     */
    static void register(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                new ResourceLocation("quavivel", "nydo_vfx_lit"),
                DefaultVertexFormat.f_85820_), shader -> lit = shader);
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                new ResourceLocation("quavivel", "nydo_vfx_procedural"),
                DefaultVertexFormat.f_85820_), shader -> procedural = shader);
    }

    static ShaderInstance lit() {
        if (NydoVfxShaderCompatibility.shaderPackActive()) {
            // With an Oculus/Iris shaderpack active, use the vanilla shader instead of the custom program.
            return GameRenderer.m_172835_();
        }
        return lit == null ? GameRenderer.m_172835_() : lit;
    }

    static ShaderInstance procedural() {
        if (NydoVfxShaderCompatibility.shaderPackActive()) {
            return GameRenderer.m_172835_();
        }
        return procedural == null ? GameRenderer.m_172835_() : procedural;
    }

    private NydoVfxShaders() {
    }
}
