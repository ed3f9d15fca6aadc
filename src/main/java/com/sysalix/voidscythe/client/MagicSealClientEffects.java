/*
 * Keeps a client-side list of timed seal effects and draws each one as a stack of tinted,
 * rotating, textured square layers. add() queues an effect, and render() handles only the
 * after-particles stage. On each such call render() advances every effect's age by one, drops
 * effects that have expired or whose drawing threw, and makes one call on the buffer source after
 * the loop. renderEffect places the seal relative to the camera and works out its fade and colour.
 * drawSealStack lays five textures through drawLayer, which emits four vertices through vertex().
 * The static list is the only state the methods share.
 */
package com.sysalix.voidscythe.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MagicSealClientEffects {
    private static final ResourceLocation BASE = new ResourceLocation("voidscythe", "textures/effect/mahoujin.png");
    private static final ResourceLocation CASTING = new ResourceLocation("voidscythe", "textures/effect/mahoujin_casting.png");
    private static final ResourceLocation CHANGEABLE = new ResourceLocation("voidscythe", "textures/effect/mahoujin_changeable.png");
    private static final ResourceLocation CHANGEABLE_FAE = new ResourceLocation("voidscythe", "textures/effect/mahoujin_changeable_fae.png");
    private static final ResourceLocation RUNES = new ResourceLocation("voidscythe", "textures/effect/runes.png");
    /**
     * Live effects in insertion order: add appends and render removes through its iterator.
     * Because this ArrayList has no synchronisation, add should run on the thread that calls
     * render.
     */
    private static final List<SealEffect> EFFECTS = new ArrayList<>();

    private MagicSealClientEffects() {
    }

    /**
     * The duration is raised to at least 12, so a request for 5 lasts 12 render calls; centre,
     * radius and colour are stored unchecked.
     */
    public static void add(Vec3 center, float radius, int color, int duration) {
        EFFECTS.add(new SealEffect(center, radius, color, Math.max(12, duration)));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        // Returning here also skips the aging below, so effects only age on calls that reach the
        // after-particles stage.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty())
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        // While this client field is null, every queued effect is thrown away rather than kept for
        // later.
        if (minecraft.f_91073_ == null) {
            EFFECTS.clear();
            return;
        }
        Camera camera = event.getCamera();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        Iterator<SealEffect> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            SealEffect effect = iterator.next();
            // The post-increment compares the old age, so an effect with duration 12 is drawn on
            // exactly 12 calls and sees age 1 to 12 inside renderEffect. On its last draw, life is
            // at least 1 and fade is zero or below.
            if (effect.age++ >= effect.duration) {
                iterator.remove();
                continue;
            }
            try {
                // A runtime exception removes only the failing effect, and the loop goes on with
                // the rest.
                renderEffect(effect, poseStack, buffer, camera.m_90583_(), event.getPartialTick());
            } catch (RuntimeException ignored) {
                iterator.remove();
            }
        }
        buffer.m_109911_();
    }

    private static void renderEffect(SealEffect effect, PoseStack poseStack, MultiBufferSource buffer, Vec3 camera, float partialTick) {
        // life runs from about 0 to 1 over the duration. fade rises over the first fifth and falls
        // over the last quarter: life 0.1 gives 0.5, life 0.5 gives 1, and life 0.9 gives 0.4.
        float life = (effect.age + partialTick) / effect.duration;
        float fade = Math.min(1.0F, Math.min(life * 5.0F, (1.0F - life) * 4.0F));
        // The colour is read as 0xRRGGBB and any bits above the low 24 are ignored; for example
        // 0x80FF00 gives 0.502, 1.0 and 0.0.
        float red = ((effect.color >> 16) & 255) / 255.0F;
        float green = ((effect.color >> 8) & 255) / 255.0F;
        float blue = (effect.color & 255) / 255.0F;
        poseStack.m_85836_();
        // The centre is taken relative to the camera position and raised 0.035 on Y.
        poseStack.m_85837_(effect.center.f_82479_ - camera.f_82479_, effect.center.f_82480_ - camera.f_82480_ + 0.035, effect.center.f_82481_ - camera.f_82481_);
        // Every layer and satellite drawn below inherits this 90 degree rotation.
        poseStack.m_252781_(Axis.f_252529_.m_252977_(90.0F));
        drawSealStack(poseStack, buffer, effect.radius, red, green, blue, fade, life, 0.0F);
        // Large seals of this colour get four satellite seals circling them
        if (effect.color == 0xFFD447 && effect.radius >= 6.5F)
            drawOrbitingSeals(poseStack, buffer, effect, red, green, blue, fade, life);
        // Closes the call opened before the translation, so the next effect starts from the
        // event's pose again.
        poseStack.m_85849_();
    }

    /**
     * There are five layers, each 0.004 further along Z than the last so the coplanar quads stay
     * apart. Over a full life the layers turn 0, 18, -32, 44 and -56 degrees. The mixes such as
     * red * 0.92 + 0.08 keep each channel between a floor and 1.
     */
    private static void drawSealStack(PoseStack poseStack, MultiBufferSource buffer, float radius, float red, float green, float blue, float fade, float life, float zOffset) {
        drawLayer(poseStack, buffer, BASE, radius, red * 0.92F + 0.08F, green * 0.92F + 0.08F, blue * 0.78F + 0.22F, 0.90F * fade, 0.0F, zOffset);
        drawLayer(poseStack, buffer, CHANGEABLE, radius * 1.01F, red, green, blue, 0.82F * fade, life * 18.0F, zOffset + 0.004F);
        drawLayer(poseStack, buffer, CASTING, radius * 1.02F, red, green * 0.95F + 0.05F, blue * 0.70F + 0.18F, 0.74F * fade, -life * 32.0F, zOffset + 0.008F);
        drawLayer(poseStack, buffer, CHANGEABLE_FAE, radius * 0.72F, red, green, blue, 0.64F * fade, life * 44.0F, zOffset + 0.012F);
        drawLayer(poseStack, buffer, RUNES, radius * 0.58F, red, green * 0.96F + 0.04F, blue * 0.55F + 0.14F, 0.70F * fade, -life * 56.0F, zOffset + 0.016F);
    }

    /**
     * The satellites orbit at 1.18 times the radius and are drawn at 0.24 times it, so radius 10
     * gives an orbit of 11.8 and satellites of 2.4. The four are spaced 90 degrees apart and make
     * one full turn over the effect's life.
     */
    private static void drawOrbitingSeals(PoseStack poseStack, MultiBufferSource buffer, SealEffect effect, float red, float green, float blue, float fade, float life) {
        float orbitRadius = effect.radius * 1.18F;
        float satelliteRadius = effect.radius * 0.24F;
        for (int index = 0; index < 4; index++) {
            float angle = life * 360.0F + index * 90.0F;
            double radians = Math.toRadians(angle);
            poseStack.m_85836_();
            poseStack.m_85837_(Math.cos(radians) * orbitRadius, Math.sin(radians) * orbitRadius, 0.05F + index * 0.004F);
            // Each satellite's layers spin 1.8 times faster and are offset by 0.13 per index.
            // Their fade is cut to 86 percent.
            drawSealStack(poseStack, buffer, satelliteRadius, red, green, blue, fade * 0.86F, life * 1.8F + index * 0.13F, 0.02F);
            poseStack.m_85849_();
        }
    }

    /**
     * Draws one textured square of side 2 * radius, centred on the origin and turned by rotation
     * degrees. The V coordinate is flipped, so the corner at (-radius, -radius) samples v = 1.
     */
    private static void drawLayer(PoseStack poseStack, MultiBufferSource buffer, ResourceLocation texture, float radius, float red, float green, float blue, float alpha, float rotation, float zOffset) {
        poseStack.m_85836_();
        poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation));
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        Matrix3f normal = poseStack.m_85850_().m_252943_();
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110473_(texture));
        vertex(consumer, matrix, normal, -radius, -radius, zOffset, red, green, blue, alpha, 0.0F, 1.0F);
        vertex(consumer, matrix, normal, radius, -radius, zOffset, red, green, blue, alpha, 1.0F, 1.0F);
        vertex(consumer, matrix, normal, radius, radius, zOffset, red, green, blue, alpha, 1.0F, 0.0F);
        vertex(consumer, matrix, normal, -radius, radius, zOffset, red, green, blue, alpha, 0.0F, 0.0F);
        poseStack.m_85849_();
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float z, float red, float green, float blue, float alpha, float u, float v) {
        // Every vertex gets the same constant light value and the normal (0,0,1) together with the
        // pose's normal matrix, so the seals do not depend on world lighting.
        consumer.m_252986_(matrix, x, y, z).m_85950_(red, green, blue, alpha).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
    }

    /**
     * Only age changes after construction; add has already clamped duration.
     */
    private static final class SealEffect {
        private final Vec3 center;
        private final float radius;
        private final int color;
        private final int duration;
        private int age;

        private SealEffect(Vec3 center, float radius, int color, int duration) {
            this.center = center;
            this.radius = radius;
            this.color = color;
            this.duration = duration;
        }
    }
}
