/*
 * Keeps a client-side list of timed vertical beam effects and draws each one as eight translucent,
 * untextured vertical quads rising from a base point. It follows the same lifecycle as the seal
 * effects: add() clamps its inputs, and render() ages, culls and draws at the after-particles
 * stage, then makes one buffer call. Here renderBeam has no try block, so an exception from one
 * beam leaves render() early.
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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MagicSkyBeamClientEffects {
    private static final List<BeamEffect> EFFECTS = new ArrayList<>();

    private MagicSkyBeamClientEffects() {
    }

    /**
     * Inputs are clamped, so add(base, 0.2F, 2F, c, 5) stores radius 0.5, height 4 and duration
     * 12.
     */
    public static void add(Vec3 base, float radius, float height, int color, int duration) {
        EFFECTS.add(new BeamEffect(base, Math.max(0.5F, radius), Math.max(4.0F, height), color, Math.max(12, duration)));
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || EFFECTS.isEmpty())
            return;
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null) {
            EFFECTS.clear();
            return;
        }
        Camera camera = event.getCamera();
        PoseStack poseStack = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        Iterator<BeamEffect> iterator = EFFECTS.iterator();
        while (iterator.hasNext()) {
            BeamEffect effect = iterator.next();
            // As with the seals, the post-increment means a beam is drawn exactly duration times.
            if (effect.age++ >= effect.duration) {
                iterator.remove();
                continue;
            }
            // An exception here stops the loop and skips the buffer call that follows it.
            renderBeam(effect, poseStack, buffer, camera.m_90583_(), event.getPartialTick());
        }
        buffer.m_109911_();
    }

    private static void renderBeam(BeamEffect effect, PoseStack poseStack, MultiBufferSource buffer, Vec3 camera, float partialTick) {
        float life = (effect.age + partialTick) / effect.duration;
        // fade rises over the first quarter of the life and falls over the last fifth, the reverse
        // of the seals; life 0.1 gives 0.4.
        float fade = Math.min(1.0F, Math.min(life * 4.0F, (1.0F - life) * 5.0F));
        // pulse swings between 0.72 and 1.0 and repeats about every 14 age units, so the width
        // breathes while the height stays fixed.
        float pulse = 0.86F + 0.14F * (float) Math.sin((effect.age + partialTick) * 0.45F);
        float radius = effect.radius * pulse;
        float red = ((effect.color >> 16) & 255) / 255.0F;
        float green = ((effect.color >> 8) & 255) / 255.0F;
        float blue = (effect.color & 255) / 255.0F;
        poseStack.m_85836_();
        // Unlike the seal, there is no vertical lift, so each quad starts exactly at the base's Y.
        poseStack.m_85837_(effect.base.f_82479_ - camera.f_82479_, effect.base.f_82480_ - camera.f_82480_, effect.base.f_82481_ - camera.f_82481_);
        // Outer beam: six rotating vertical planes of alternating width
        for (int index = 0; index < 6; index++) {
            poseStack.m_85836_();
            // Six planes 30 degrees apart cover 180 degrees, and the whole set turns 38 degrees
            // over the life. Even indices are full width at alpha 0.68, and odd ones are 0.48
            // width at alpha 0.42.
            poseStack.m_252781_(Axis.f_252436_.m_252977_(index * 30.0F + life * 38.0F));
            drawQuad(poseStack, buffer, radius * (index % 2 == 0 ? 1.0F : 0.48F), effect.height, red, green, blue, fade * (index % 2 == 0 ? 0.68F : 0.42F));
            poseStack.m_85849_();
        }
        // Inner core: two counter-rotating narrow planes
        for (int index = 0; index < 2; index++) {
            poseStack.m_85836_();
            // The two core planes sit 90 degrees apart and turn -55 degrees over the life. Red is
            // forced to 1, while green and blue drop to 35 percent with a floor of 0.08, so colour
            // 0x000000 gives (1, 0.08, 0.08).
            poseStack.m_252781_(Axis.f_252436_.m_252977_(index * 90.0F - life * 55.0F));
            drawQuad(poseStack, buffer, radius * 0.28F, effect.height, 1.0F, Math.max(0.08F, green * 0.35F), Math.max(0.08F, blue * 0.35F), fade * 0.92F);
            poseStack.m_85849_();
        }
        poseStack.m_85849_();
    }

    /**
     * Builds a quad in the local X/Y plane, from -halfWidth to halfWidth across and from 0 up to
     * height.
     */
    private static void drawQuad(PoseStack poseStack, MultiBufferSource buffer, float halfWidth, float height, float red, float green, float blue, float alpha) {
        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110502_());
        vertex(consumer, matrix, -halfWidth, 0.0F, 0.0F, red, green, blue, alpha);
        vertex(consumer, matrix, halfWidth, 0.0F, 0.0F, red, green, blue, alpha);
        vertex(consumer, matrix, halfWidth, height, 0.0F, red, green, blue, alpha);
        vertex(consumer, matrix, -halfWidth, height, 0.0F, red, green, blue, alpha);
    }

    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, float z, float red, float green, float blue, float alpha) {
        // These vertices carry only position and colour, unlike the seal vertices.
        consumer.m_252986_(matrix, x, y, z).m_85950_(red, green, blue, alpha).m_5752_();
    }

    /**
     * Only age changes after construction; add has already clamped radius, height and duration.
     */
    private static final class BeamEffect {
        private final Vec3 base;
        private final float radius;
        private final float height;
        private final int color;
        private final int duration;
        private int age;

        private BeamEffect(Vec3 base, float radius, float height, int color, int duration) {
            this.base = base;
            this.radius = radius;
            this.height = height;
            this.color = color;
            this.duration = duration;
        }
    }
}
