package net.quavivel.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Render types for flowing-water bodies. Extends RenderType only to reach its protected state
 * shards and builder; never instantiated.
 */
public class NydoFlowRenderType extends RenderType {
    /** One body type per texture, built on first use. */
    private static final Map<ResourceLocation, RenderType> WATER_BODY_TYPES = new ConcurrentHashMap<>();

    /**
     * Only here because a subclass of RenderType needs a constructor. It only forwards its
     * arguments to super.
     */
    private NydoFlowRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
            boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    /**
     * Translucent, back-face culled and lit body; writes colour and depth so the flowing sheet
     * drawn just outside it sorts against it.
     */
    public static RenderType waterBody(ResourceLocation texture) {
        // computeIfAbsent on a ConcurrentHashMap builds each texture's type at most once, even
        // when callers race. createWaterBody must never touch WATER_BODY_TYPES itself, because the
        // map does not allow that from inside the mapping function.
        return WATER_BODY_TYPES.computeIfAbsent(texture, NydoFlowRenderType::createWaterBody);
    }

    private static RenderType createWaterBody(ResourceLocation texture) {
        CompositeState state = CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110158_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110687_(f_110114_)
                .m_110691_(true);
        // Every body type shares this one name. Only the texture shard in the state tells one
        // cached type from another.
        return m_173215_(
                "quavivel_nydo_water_body",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    /**
     * The texture scrolled by (u, v), blended additively without culling: the same sheet as the
     * vanilla energy swirl, whose texture offset is what makes the surface flow. Not cached, since
     * the offset changes every frame.
     */
    public static RenderType flowingSheet(ResourceLocation texture, float u, float v) {
        return RenderType.m_110436_(texture, u, v);
    }
}
