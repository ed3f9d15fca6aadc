/*
 * Builds and caches one quad render type per emitter material, in two forms. With a shader pack
 * active it uses a shared particle shader and the other vertex format; otherwise it picks the
 * standard, lit or procedural shader from the material. Extending RenderType lets createMaterial
 * use its inherited state shards unqualified. The registry clears both caches after each reload.
 */
package net.quavivel.client.vfx;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

final class NydoVfxRenderTypes extends RenderType {
    /**
     * Keyed by Material, so its equals and hashCode decide which emitters share a render type.
     */
    private static final Map<NydoVfxDefinition.Material, RenderType> CACHE = new HashMap<>();
    private static final Map<NydoVfxDefinition.Material, RenderType> SHADERPACK_CACHE = new HashMap<>();

    private NydoVfxRenderTypes() {
        super("nydo_vfx_internal", DefaultVertexFormat.f_85820_, VertexFormat.Mode.QUADS, 256,
                false, false, () -> {}, () -> {});
    }

    static RenderType get(NydoVfxDefinition.Material material, boolean shaderPackActive) {
        // A separate cache per flag, because the same material gets a different shader and vertex
        // format under a shader pack.
        Map<NydoVfxDefinition.Material, RenderType> cache = shaderPackActive
                ? SHADERPACK_CACHE : CACHE;
        return cache.computeIfAbsent(material,
                ignored -> createMaterial(material, shaderPackActive));
    }

    static void clear() {
        CACHE.clear();
        SHADERPACK_CACHE.clear();
    }

    static VertexFormat vertexFormat(boolean shaderPackActive) {
        // The format matches the render type that get returns for the same flag, so vertex writers
        // can query it.
        return shaderPackActive ? DefaultVertexFormat.f_85813_
                : DefaultVertexFormat.f_85820_;
    }

    private static RenderType createMaterial(
            NydoVfxDefinition.Material material, boolean shaderPackActive) {
        // The name is a prefix plus the material hash in base 36, e.g. hash 1295 gives
        // "nydo_vfx_custom_zz".
        String name = "nydo_vfx_"
                + (shaderPackActive ? "particle_" : "custom_")
                + Integer.toUnsignedString(material.hashCode(), 36);
        VertexFormat vertexFormat = vertexFormat(shaderPackActive);
        RenderType.CompositeState.CompositeStateBuilder builder =
                RenderType.CompositeState.m_110628_();
        RenderStateShard.ShaderStateShard shard;
        if (shaderPackActive) {
            shard = new RenderStateShard.ShaderStateShard(GameRenderer::m_172829_);
        } else {
            // An enum switch expression must cover every constant, so adding a shader value
            // requires a case here.
            shard = switch (material.shader) {
                case STANDARD -> f_173103_;
                case LIT -> new RenderStateShard.ShaderStateShard(NydoVfxShaders::lit);
                case PROCEDURAL -> new RenderStateShard.ShaderStateShard(
                        NydoVfxShaders::procedural);
            };
        }
        RenderType.CompositeState state = builder
                .m_173292_(shard)
                .m_173290_(new RenderStateShard.TextureStateShard(
                        material.texture, false, false))
                .m_110685_(material.blend == NydoVfxDefinition.BlendMode.ADDITIVE
                        ? f_110135_ : f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110155_)
                .m_110663_(f_110113_)
                .m_110687_(material.depthWrite ? f_110114_ : f_110115_)
                .m_110675_(f_110126_)
                .m_110691_(false);
        return RenderType.m_173215_(name, vertexFormat, VertexFormat.Mode.QUADS,
                8192, false, true, state);
    }
}
