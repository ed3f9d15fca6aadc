/*
 * Builds and hands out custom RenderType instances, each bound to one texture, for the renderers
 * to pull buffers from. Each public factory except sealCutoutNoCull looks the texture up in its
 * own ConcurrentHashMap and calls a private create method only on a miss. The create method fills
 * a CompositeState with shared state constants and a TextureStateShard for the texture, adds a
 * custom blend shard for the three additive kinds, and passes it all to m_173215_. The maps are
 * the only shared state, and entries are never removed, so each distinct texture stays cached for
 * as long as the class is loaded.
 */
package net.quavivel.client.renderer;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Extending RenderType gives the static factories unqualified access to its protected nested state
 * classes and the f_ constants they use. The private constructor only forwards its arguments to
 * super, so no outside code can create instances.
 */
public class NarutoRenderTypes extends RenderType {
    /**
     * One cache per kind, keyed by texture: the same texture asked for through two different
     * factories yields two separate RenderType objects. ConcurrentHashMap rejects null keys, so a
     * null texture makes the lookup throw NullPointerException.
     */
    private static final Map<ResourceLocation, RenderType> ADDITIVE_ENTITY_TYPES = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ADDITIVE_SHELL_TYPES = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> ADDITIVE_OVERLAY_TYPES = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> DETAIL_OVERLAY_TYPES = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> SUSANOO_EYE_CORE_TYPES = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> TRANSLUCENT_OVERLAY_TYPES = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, RenderType> TRANSLUCENT_NO_CULL_TYPES = new ConcurrentHashMap<>();

    private NarutoRenderTypes(
            String name,
            VertexFormat format,
            VertexFormat.Mode mode,
            int bufferSize,
            boolean affectsCrumbling,
            boolean sortOnUpload,
            Runnable setupState,
            Runnable clearState
    ) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }

    public static RenderType additiveEntity(ResourceLocation texture) {
        // computeIfAbsent runs createAdditiveEntity at most once per texture, even when threads
        // race, and later calls return that same instance. Every texture shares the name
        // quavivel_additive_entity, so only the texture shard tells these types apart.
        return ADDITIVE_ENTITY_TYPES.computeIfAbsent(texture, NarutoRenderTypes::createAdditiveEntity);
    }

    private static RenderType createAdditiveEntity(ResourceLocation texture) {
        CompositeState state = CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new TextureStateShard(texture, false, false))
                .m_110685_(new TransparencyStateShard("quavivel_additive", () -> {
                    RenderSystem.enableBlend();
                    RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                }, () -> {
                    RenderSystem.defaultBlendFunc();
                    RenderSystem.disableBlend();
                }))
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110691_(true);
        // Same vertex format, QUADS mode, 256 buffer size and true, true flags as most of the
        // other kinds; only susanooEyeCore passes false for the last flag.
        return m_173215_(
                "quavivel_additive_entity",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    public static RenderType additiveShellColorOnly(ResourceLocation texture) {
        return ADDITIVE_SHELL_TYPES.computeIfAbsent(texture, NarutoRenderTypes::createAdditiveShellColorOnly);
    }

    /**
     * Uses the same additive blend as createAdditiveEntity, but with f_110158_ in place of
     * f_110110_ and an extra m_110687_(f_110115_) step. The blend lambdas are repeated in each
     * create method rather than shared, so a change to one additive kind's blending must be copied
     * to the others by hand.
     */
    private static RenderType createAdditiveShellColorOnly(ResourceLocation texture) {
        CompositeState state = CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new TextureStateShard(texture, false, false))
                .m_110685_(new TransparencyStateShard("quavivel_additive_shell", () -> {
                    RenderSystem.enableBlend();
                    RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                }, () -> {
                    RenderSystem.defaultBlendFunc();
                    RenderSystem.disableBlend();
                }))
                .m_110661_(f_110158_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110687_(f_110115_)
                .m_110691_(true);
        return m_173215_(
                "quavivel_additive_shell_color_only",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    public static RenderType additiveOverlayNoCull(ResourceLocation texture) {
        return ADDITIVE_OVERLAY_TYPES.computeIfAbsent(texture, NarutoRenderTypes::createAdditiveOverlayNoCull);
    }

    /**
     * Combines the additive blend and f_110110_, as in createAdditiveEntity, with both
     * m_110669_(f_110119_) and m_110687_(f_110115_). That makes it the widest of the three
     * additive state sets.
     */
    private static RenderType createAdditiveOverlayNoCull(ResourceLocation texture) {
        CompositeState state = CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new TextureStateShard(texture, false, false))
                .m_110685_(new TransparencyStateShard("quavivel_additive_overlay", () -> {
                    RenderSystem.enableBlend();
                    RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
                }, () -> {
                    RenderSystem.defaultBlendFunc();
                    RenderSystem.disableBlend();
                }))
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110669_(f_110119_)
                .m_110687_(f_110115_)
                .m_110691_(true);
        return m_173215_(
                "quavivel_additive_overlay_nocull",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    public static RenderType detailOverlayNoCull(ResourceLocation texture) {
        return DETAIL_OVERLAY_TYPES.computeIfAbsent(texture, NarutoRenderTypes::createDetailOverlayNoCull);
    }

    /**
     * Uses the shared f_110139_ transparency constant instead of a custom blend lambda; otherwise
     * its state matches createAdditiveOverlayNoCull step for step.
     */
    private static RenderType createDetailOverlayNoCull(ResourceLocation texture) {
        CompositeState state = CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110669_(f_110119_)
                .m_110687_(f_110115_)
                .m_110691_(true);
        return m_173215_(
                "quavivel_detail_overlay_nocull",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    public static RenderType susanooEyeCore(ResourceLocation texture) {
        return SUSANOO_EYE_CORE_TYPES.computeIfAbsent(texture, NarutoRenderTypes::createSusanooEyeCore);
    }

    /**
     * Differs from the others in several shards: f_173113_ instead of f_173066_, transparency
     * f_110134_, m_110669_ given f_110118_, and m_110687_ given f_110114_.
     */
    private static RenderType createSusanooEyeCore(ResourceLocation texture) {
        CompositeState state = CompositeState.m_110628_()
                .m_173292_(f_173113_)
                .m_173290_(new TextureStateShard(texture, false, false))
                .m_110685_(f_110134_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110669_(f_110118_)
                .m_110687_(f_110114_)
                .m_110691_(true);
        // The sixth argument is false here, while every other factory in this class passes true.
        return m_173215_(
                "quavivel_susanoo_eye_core",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                false,
                state);
    }

    public static RenderType translucentOverlayNoCull(ResourceLocation texture) {
        return TRANSLUCENT_OVERLAY_TYPES.computeIfAbsent(texture, NarutoRenderTypes::createTranslucentOverlayNoCull);
    }

    /**
     * Matches createDetailOverlayNoCull without the m_110669_ step.
     */
    private static RenderType createTranslucentOverlayNoCull(ResourceLocation texture) {
        CompositeState state = CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110687_(f_110115_)
                .m_110691_(true);
        return m_173215_(
                "quavivel_translucent_overlay_nocull",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    /**
     * Has no cache map, so each call builds a new CompositeState and RenderType, all named
     * quavivel_seal_cutout_nocull. Its shards match createTranslucentNoCull except that f_173113_
     * replaces f_173066_.
     */
    public static RenderType sealCutoutNoCull(ResourceLocation texture) {
        CompositeState state = CompositeState.m_110628_()
                .m_173292_(f_173113_)
                .m_173290_(new TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110687_(f_110114_)
                .m_110691_(true);
        return m_173215_(
                "quavivel_seal_cutout_nocull",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }

    public static RenderType translucentNoCull(ResourceLocation texture) {
        return TRANSLUCENT_NO_CULL_TYPES.computeIfAbsent(texture, NarutoRenderTypes::createTranslucentNoCull);
    }

    /**
     * Matches createTranslucentOverlayNoCull except that m_110687_ receives f_110114_ rather than
     * f_110115_.
     */
    private static RenderType createTranslucentNoCull(ResourceLocation texture) {
        CompositeState state = CompositeState.m_110628_()
                .m_173292_(f_173066_)
                .m_173290_(new TextureStateShard(texture, false, false))
                .m_110685_(f_110139_)
                .m_110661_(f_110110_)
                .m_110671_(f_110152_)
                .m_110677_(f_110154_)
                .m_110687_(f_110114_)
                .m_110691_(true);
        return m_173215_(
                "quavivel_translucent_nocull",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                state);
    }
}
