// Stand-in for net.minecraft.client.renderer.RenderStateShard (Minecraft 1.20.1): a named piece of render state with setup/clear actions, and the shard kinds and constants the mod names.
package net.minecraft.client.renderer;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

/**
 * Every shard made in this file has empty setup and clear actions, so applying one changes no
 * render state, while Minecraft's set blending, culling, depth, masks, shaders and textures.
 */
public abstract class RenderStateShard {
    /** NO_TRANSPARENCY */
    protected static final TransparencyStateShard f_110134_ = new TransparencyStateShard("no_transparency", () -> { }, () -> { });
    /** ADDITIVE_TRANSPARENCY */
    protected static final TransparencyStateShard f_110135_ = new TransparencyStateShard("additive_transparency", () -> { }, () -> { });
    /** TRANSLUCENT_TRANSPARENCY */
    protected static final TransparencyStateShard f_110139_ = new TransparencyStateShard("translucent_transparency", () -> { }, () -> { });
    /** RENDERTYPE_ENTITY_TRANSLUCENT_SHADER */
    protected static final ShaderStateShard f_173066_ = new ShaderStateShard(GameRenderer::m_172835_);
    /** RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER */
    protected static final ShaderStateShard f_173103_ = new ShaderStateShard(GameRenderer::m_172835_);
    /** RENDERTYPE_EYES_SHADER */
    protected static final ShaderStateShard f_173113_ = new ShaderStateShard(GameRenderer::m_172835_);
    /** LEQUAL_DEPTH_TEST */
    protected static final DepthTestStateShard f_110113_ = new DepthTestStateShard("<=", 515);
    /** COLOR_DEPTH_WRITE */
    protected static final WriteMaskStateShard f_110114_ = new WriteMaskStateShard(true, true);
    /** COLOR_WRITE */
    protected static final WriteMaskStateShard f_110115_ = new WriteMaskStateShard(true, false);
    /** NO_LAYERING */
    protected static final LayeringStateShard f_110118_ = new LayeringStateShard("no_layering", () -> { }, () -> { });
    /** POLYGON_OFFSET_LAYERING */
    protected static final LayeringStateShard f_110119_ = new LayeringStateShard("polygon_offset_layering", () -> { }, () -> { });
    /** TRANSLUCENT_TARGET */
    protected static final OutputStateShard f_110126_ = new OutputStateShard("translucent_target", () -> { }, () -> { });
    /** NO_CULL */
    protected static final CullStateShard f_110110_ = new CullStateShard(false);
    /** CULL */
    protected static final CullStateShard f_110158_ = new CullStateShard(true);
    /** LIGHTMAP */
    protected static final LightmapStateShard f_110152_ = new LightmapStateShard(true);
    /** OVERLAY */
    protected static final OverlayStateShard f_110154_ = new OverlayStateShard(true);
    /** NO_OVERLAY */
    protected static final OverlayStateShard f_110155_ = new OverlayStateShard(false);

    protected final String f_110133_;
    private final Runnable setupState;
    private final Runnable clearState;

    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
        this.setupState = setupState;
        this.clearState = clearState;
    }

    /** setupRenderState */
    public void m_110185_() {
        setupState.run();
    }

    /** clearRenderState */
    public void m_110188_() {
        clearState.run();
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    protected static class BooleanStateShard extends RenderStateShard {
        private final boolean enabled;

        public BooleanStateShard(String name, Runnable setup, Runnable clear, boolean enabled) {
            super(name, setup, clear);
            this.enabled = enabled;
        }
    }

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setup, Runnable clear) {
            super(name, setup, clear);
        }
    }

    public static class ShaderStateShard extends RenderStateShard {
        private final Supplier<ShaderInstance> shader;

        /**
         * The supplier is kept but never called; Minecraft's setup installs the shader it
         * supplies.
         */
        public ShaderStateShard(Supplier<ShaderInstance> shader) {
            super("shader", () -> { }, () -> { });
            this.shader = shader;
        }
    }

    public static class TextureStateShard extends RenderStateShard {
        private final ResourceLocation texture;

        /**
         * Blur and mipmap are ignored and nothing is bound; Minecraft's setup binds this texture
         * with those filter settings.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super("texture", () -> { }, () -> { });
            this.texture = texture;
        }
    }

    public static class CullStateShard extends BooleanStateShard {
        public CullStateShard(boolean cull) {
            super("cull", () -> { }, () -> { }, cull);
        }
    }

    public static class LightmapStateShard extends BooleanStateShard {
        public LightmapStateShard(boolean lightmap) {
            super("lightmap", () -> { }, () -> { }, lightmap);
        }
    }

    public static class OverlayStateShard extends BooleanStateShard {
        public OverlayStateShard(boolean overlay) {
            super("overlay", () -> { }, () -> { }, overlay);
        }
    }

    public static class DepthTestStateShard extends RenderStateShard {
        /**
         * The function is ignored; Minecraft's setup enables depth testing with that function.
         */
        public DepthTestStateShard(String name, int function) {
            super("depth_test", () -> { }, () -> { });
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        /**
         * Both flags are ignored here; Minecraft's setup sets the color and depth write masks from
         * them.
         */
        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask_state", () -> { }, () -> { });
        }
    }

    public static class LayeringStateShard extends RenderStateShard {
        public LayeringStateShard(String name, Runnable setup, Runnable clear) {
            super(name, setup, clear);
        }
    }

    public static class OutputStateShard extends RenderStateShard {
        public OutputStateShard(String name, Runnable setup, Runnable clear) {
            super(name, setup, clear);
        }
    }
}
