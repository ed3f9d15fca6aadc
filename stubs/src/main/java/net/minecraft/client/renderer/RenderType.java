// Stand-in for net.minecraft.client.renderer.RenderType (Minecraft 1.20.1): named render types with their vertex format and state; nothing is drawn.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private final VertexFormat format;
    private final VertexFormat.Mode mode;
    private final int bufferSize;

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, setupState, clearState);
        this.format = format;
        this.mode = mode;
        this.bufferSize = bufferSize;
    }

    /** create */
    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
    }

    /**
     * Every factory below comes here, so all share one format, quad mode, size 256 and an empty
     * shard list, differing only in name (m_110473_ with texture t is named entity_translucent[t];
     * m_110436_ drops u and v), and each call builds a new instance; Minecraft's vary format, mode
     * and shards by type and reuse instances.
     */
    private static RenderType entity(String name, ResourceLocation texture) {
        return m_173215_(name + (texture == null ? "" : "[" + texture + "]"), DefaultVertexFormat.f_85812_, VertexFormat.Mode.QUADS,
                256, true, false, CompositeState.m_110628_().m_110691_(true));
    }

    /** entityCutoutNoCull */
    public static RenderType m_110458_(ResourceLocation texture) { return entity("entity_cutout_no_cull", texture); }
    /** entityTranslucent */
    public static RenderType m_110473_(ResourceLocation texture) { return entity("entity_translucent", texture); }
    /** entityTranslucentEmissive */
    public static RenderType m_234338_(ResourceLocation texture) { return entity("entity_translucent_emissive", texture); }
    /** entityCutout */
    public static RenderType m_110446_(ResourceLocation texture) { return entity("entity_cutout", texture); }
    /** entitySolid */
    public static RenderType m_110452_(ResourceLocation texture) { return entity("entity_solid", texture); }
    /** entityTranslucentCull */
    public static RenderType m_110467_(ResourceLocation texture) { return entity("entity_translucent_cull", texture); }
    /** entitySmoothCutout */
    public static RenderType m_110470_(ResourceLocation texture) { return entity("entity_smooth_cutout", texture); }
    /** eyes */
    public static RenderType m_110488_(ResourceLocation texture) { return entity("eyes", texture); }
    /** outline */
    public static RenderType m_110491_(ResourceLocation texture) { return entity("outline", texture); }
    /** text */
    public static RenderType m_110497_(ResourceLocation texture) { return entity("text", texture); }
    /** armorCutoutNoCull */
    public static RenderType m_110431_(ResourceLocation texture) { return entity("armor_cutout_no_cull", texture); }
    /** energySwirl */
    public static RenderType m_110436_(ResourceLocation texture, float u, float v) { return entity("energy_swirl", texture); }
    /** cutout */
    public static RenderType m_110463_() { return entity("cutout", null); }
    /** translucent */
    public static RenderType m_110466_() { return entity("translucent", null); }
    /** waterMask */
    public static RenderType m_110475_() { return entity("water_mask", null); }
    /** lightning */
    public static RenderType m_110502_() { return entity("lightning", null); }
    /** lines */
    public static RenderType m_110504_() { return entity("lines", null); }



    private static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                            boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
            super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
                    () -> state.states.forEach(RenderStateShard::m_110185_),
                    () -> state.states.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }
    }

    public static final class CompositeState {
        final List<RenderStateShard> states;

        private CompositeState(List<RenderStateShard> states) {
            this.states = states;
        }

        /** builder */
        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private final List<RenderStateShard> states = new ArrayList<>();

            /**
             * Shards are appended in call order, so a repeated setter keeps both; Minecraft keeps
             * one shard per kind in a fixed order.
             */
            private CompositeStateBuilder add(RenderStateShard shard) {
                states.add(shard);
                return this;
            }

            /** setShaderState */
            public CompositeStateBuilder m_173292_(ShaderStateShard shard) { return add(shard); }
            /** setTextureState */
            public CompositeStateBuilder m_173290_(TextureStateShard shard) { return add(shard); }
            /** setTransparencyState */
            public CompositeStateBuilder m_110685_(TransparencyStateShard shard) { return add(shard); }
            /** setCullState */
            public CompositeStateBuilder m_110661_(CullStateShard shard) { return add(shard); }
            /** setLightmapState */
            public CompositeStateBuilder m_110671_(LightmapStateShard shard) { return add(shard); }
            /** setOverlayState */
            public CompositeStateBuilder m_110677_(OverlayStateShard shard) { return add(shard); }
            /** setWriteMaskState */
            public CompositeStateBuilder m_110687_(WriteMaskStateShard shard) { return add(shard); }
            /** setLayeringState */
            public CompositeStateBuilder m_110669_(LayeringStateShard shard) { return add(shard); }
            /** setDepthTestState */
            public CompositeStateBuilder m_110663_(DepthTestStateShard shard) { return add(shard); }
            /** setOutputState */
            public CompositeStateBuilder m_110675_(OutputStateShard shard) { return add(shard); }

            /** createCompositeState */
            public CompositeState m_110691_(boolean affectsOutline) {
                // affectsOutline is dropped; Minecraft records an outline property from it.
                return new CompositeState(List.copyOf(states));
            }
        }
    }
}
