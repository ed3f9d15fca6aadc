/*
 * Logs render diagnostics for a chosen set of entities when a system property is set. The set
 * covers tailed beasts, C4, the Buddha and its arms, and quavivel ids that contain certain
 * substrings. Each 40 game ticks, a client tick handler lists every matching entity in the level
 * with its renderer class, bounding box, distance and riding data. Forge render-living events and
 * public static hooks for renderers and legacy models log each time those stages run. Those logs
 * are throttled per entity and per stage through the shared LAST map, via logEvery. With the
 * property off, every entry point returns at once.
 */
package net.quavivel.client;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.Quavivel;
import net.quavivel.entity.EntityBuddha1000;
import net.quavivel.entity.EntityC4;
import net.quavivel.entity.EntitySitPlatform;
import net.quavivel.entity.EntityTailedBeast;

/**
 * Diagnostic logger for selected quavivel entities; it stays inert unless the JVM runs with
 * -Dnydomod.renderProbe=true, read once through Boolean.getBoolean.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RenderPipelineProbeClient {
    /**
     * Reads the property quavivel.renderProbe once, when the class loads, so changing it needs a
     * JVM restart.
     */
    private static final boolean ENABLED = Boolean.getBoolean("quavivel.renderProbe");
    /**
     * Maps "stageKey:uuid" to the time of the last log. Entries are only added here and never
     * removed, so the map grows with each distinct stage and entity seen.
     */
    private static final Map<String, Long> LAST = new HashMap<>();
    /**
     * Makes sure the activation banner is printed only once per run.
     */
    private static boolean announced;

    private RenderPipelineProbeClient() {
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Running only in the END phase keeps the sampling to one pass per tick.
        if (!ENABLED || event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null || mc.f_91074_ == null) return;

        long gameTime = mc.f_91073_.m_46467_();
        // The banner comes before the 40-tick check, so it appears on the first active tick even
        // when that tick is not a multiple of 40.
        if (!announced) {
            announced = true;
            Quavivel.LOGGER.info("[NRM_RENDER_PROBE] active: logging critical Quavivel entity render pipeline every 40 ticks");
        }
        // Samples on game ticks 0, 40, 80 and so on; every other tick returns here.
        if (gameTime % 40L != 0L) return;

        int count = 0;
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!isCritical(entity)) continue;
            count++;
            String rendererName = "<none>";
            // A failed renderer lookup is recorded as "<error:Type>" instead of ending the loop,
            // so the remaining entities are still logged.
            try {
                EntityRenderer<? super Entity> renderer = mc.m_91290_().m_114382_(entity);
                rendererName = renderer == null ? "<null>" : renderer.getClass().getName();
            } catch (Throwable t) {
                rendererName = "<error:" + t.getClass().getSimpleName() + ">";
            }
            ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
            AABB box = entity.m_20191_();
            double distance = entity.m_20270_(mc.f_91074_);
            Quavivel.LOGGER.info("[NRM_RENDER_PROBE] entity-present id={} class={} uuid={} alive={} invisible={} noCulling={} dist={} tick={} renderer={} bb=[{} {} {} -> {} {} {}] vehicle={} passengers={}",
                    id,
                    entity.getClass().getName(),
                    entity.m_20148_(),
                    entity.m_6084_(),
                    entity.m_20145_(),
                    entity.f_19811_,
                    fmt(distance),
                    entity.f_19797_,
                    rendererName,
                    fmt(box.f_82288_), fmt(box.f_82289_), fmt(box.f_82290_), fmt(box.f_82291_), fmt(box.f_82292_), fmt(box.f_82293_),
                    entity.m_20202_() == null ? "none" : BuiltInRegistries.f_256780_.m_7981_(entity.m_20202_().m_6095_()),
                    entity.m_20197_().size());
        }
        // The summary is skipped when no critical entity was seen, which keeps the log quiet.
        if (count > 0) {
            Quavivel.LOGGER.info("[NRM_RENDER_PROBE] critical-entity-count={}", count);
        }
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
        if (!ENABLED) return;
        LivingEntity entity = event.getEntity();
        if (!isCritical(entity)) return;
        // Logs at most once every 10 ticks per entity, for each of the Pre and Post stages.
        logEvery(entity, "forge-renderliving-pre", 10L, () -> Quavivel.LOGGER.info("[NRM_RENDER_PROBE] RenderLivingEvent.Pre id={} class={} renderer={} partial={} packedLight={}",
                BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()),
                entity.getClass().getName(),
                event.getRenderer() == null ? "<null>" : event.getRenderer().getClass().getName(),
                event.getPartialTick(),
                event.getPackedLight()));
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        if (!ENABLED) return;
        LivingEntity entity = event.getEntity();
        if (!isCritical(entity)) return;
        logEvery(entity, "forge-renderliving-post", 10L, () -> Quavivel.LOGGER.info("[NRM_RENDER_PROBE] RenderLivingEvent.Post id={} class={} renderer={}",
                BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()),
                entity.getClass().getName(),
                event.getRenderer() == null ? "<null>" : event.getRenderer().getClass().getName()));
    }

    /**
     * The renderer name is part of the throttle key, so each renderer is throttled on its own for
     * the same entity.
     */
    public static void onRendererEntered(String rendererName, Entity entity, int packedLight, Object buffer) {
        if (!ENABLED || !isCritical(entity)) return;
        logEvery(entity, "renderer-enter-" + rendererName, 10L, () -> Quavivel.LOGGER.info("[NRM_RENDER_PROBE] renderer-enter name={} id={} class={} uuid={} tick={} packedLight={} buffer={}",
                rendererName,
                BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()),
                entity.getClass().getName(),
                entity.m_20148_(),
                entity.f_19797_,
                packedLight,
                buffer == null ? "<null>" : buffer.getClass().getName()));
    }

    /**
     * Meant to be called from legacy model code. The key includes the model name, and alpha is
     * printed with three decimals.
     */
    public static void onLegacyModelRender(Entity entity, String modelName, int partCount, float alpha, Object buffer) {
        if (!ENABLED || !isCritical(entity)) return;
        logEvery(entity, "legacy-model-" + modelName, 10L, () -> Quavivel.LOGGER.info("[NRM_RENDER_PROBE] legacy-model-render model={} id={} class={} parts={} alpha={} buffer={}",
                modelName,
                BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()),
                entity.getClass().getName(),
                partCount,
                String.format(Locale.ROOT, "%.3f", alpha),
                buffer == null ? "<null>" : buffer.getClass().getName()));
    }

    /**
     * Uses a 20-tick interval, which is twice that of the other stages, since this hook can run
     * once per model part.
     */
    public static void onLegacyPartRender(Entity entity, String modelName, int cubes, boolean visible, float alpha) {
        if (!ENABLED || !isCritical(entity)) return;
        logEvery(entity, "legacy-part-" + modelName, 20L, () -> Quavivel.LOGGER.info("[NRM_RENDER_PROBE] legacy-part-render model={} id={} cubes={} visible={} alpha={}",
                modelName,
                BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_()),
                cubes,
                visible,
                String.format(Locale.ROOT, "%.3f", alpha)));
    }

    /**
     * EntitySitPlatform is rejected first and is never logged. Other quavivel ids match by
     * substring, so any path containing "arm", such as "warm", qualifies.
     */
    private static boolean isCritical(Entity entity) {
        if (entity == null || entity instanceof EntitySitPlatform) return false;
        if (entity instanceof EntityTailedBeast.Base
                || entity instanceof EntityC4.EC
                || entity instanceof EntityBuddha1000.EC
                || entity instanceof EntityBuddha1000.EntityArm) {
            return true;
        }
        ResourceLocation id = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
        if (id == null || !"quavivel".equals(id.m_135827_())) return false;
        String path = id.m_135815_();
        return path.contains("tail") || path.contains("biju") || path.contains("c4")
                || path.contains("buddha") || path.contains("senju") || path.contains("arm");
    }

    /**
     * Runs the given log at most once per interval for each key and entity pair.
     */
    private static void logEvery(Entity entity, String key, long intervalTicks, Runnable log) {
        Minecraft mc = Minecraft.m_91087_();
        // When there is no level, the time falls back to wall-clock milliseconds, so the interval
        // is then compared in milliseconds rather than ticks.
        long now = mc == null || mc.f_91073_ == null ? System.currentTimeMillis() : mc.f_91073_.m_46467_();
        // All null entities share one UUID, so they share one throttle entry per stage.
        UUID uuid = entity == null ? new UUID(0L, 0L) : entity.m_20148_();
        String fullKey = key + ":" + uuid;
        Long last = LAST.get(fullKey);
        // The first call always logs. For example, with a last log at tick 100 and an interval of
        // 10, a call at tick 105 is skipped and a call at tick 110 logs.
        if (last == null || now - last >= intervalTicks) {
            // The time is stored before the log runs, so a log that throws still counts toward the
            // throttle.
            LAST.put(fullKey, now);
            // Any Throwable from building or writing the message is dropped, so a probe failure
            // never stops rendering.
            try {
                log.run();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Uses Locale.ROOT so the decimal separator is always '.', whatever the user's locale.
     */
    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
