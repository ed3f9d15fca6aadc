/*
 * Starts the server and one client for the whole class, then calls entity renderers directly and
 * records what they produce. The seal test draws the bigbang seal for a turned player and averages
 * the recorded quad corners; the susanoo tests build model renderers, force the shader-pack flag
 * on and count the buffer requests from two named layers.
 */
package net.quavivel.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.client.vfx.NydoVfxShaderCompatibility;
import net.quavivel.entity.EntityBigbang;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.entity.EntitySusanooClothed;
import net.quavivel.entity.EntitySusanooWinged;
import net.quavivel.init.ModEntities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The ninja entities' renderers, taken from the client start's dispatcher; vertices and buffers are caught as they are given. */
class RendererClientStartTest {
    private static ServerLauncher.ClientHandle client;

    @BeforeAll
    static void start() {
        // Set before the launcher runs, so code that checks FMLEnvironment.dist while starting up
        // takes its client branch.
        FMLEnvironment.dist = Dist.CLIENT;
        ServerLauncher.start();
        client = ServerLauncher.startClient();
    }

    private static EntityRenderer<?> renderer(EntityType<?> type) {
        // Reads the renderer straight out of the dispatcher's map, which is keyed by entity type.
        return client.minecraft().m_91290_().f_114362_.get(type);
    }

    @Test
    void bigbangSealSitsOnTheFrontOfATargetTurnedWest() {
        LocalPlayer steve = client.player();
        // Current and previous body rotation are both set to 90, so a blend between them at any
        // partial tick still gives 90; the expected centre below lies on the -x side.
        steve.f_20883_ = steve.f_20884_ = 90.0F;
        EntityBigbang bigbang = new EntityBigbang(steve, steve);
        bigbang.f_19797_ = 30;
        List<double[]> corners = new ArrayList<>();
        // A zero-sized builder whose vertex call only records the position and returns itself, so
        // the renderer's chained per-vertex calls keep going to the recorder.
        VertexConsumer recorder = new BufferBuilder(0) {
            @Override
            public VertexConsumer m_5483_(double x, double y, double z) {
                corners.add(new double[] {x, y, z});
                return this;
            }
        };
        ((RenderBigbangSeal) renderer(ModEntities.BIGBANG.get())).m_7392_(bigbang, 0.0F, 0.0F, new PoseStack(), type -> recorder, 0xF000F0);
        // The rotation is put back before the asserts, so a failing check does not leave the
        // shared player turned for later tests.
        steve.f_20883_ = steve.f_20884_ = 0.0F;
        assertEquals(4, corners.size());
        // the quad's centre is half the target's width and a little more in front of it (west), not off to the north
        double x = corners.stream().mapToDouble(c -> c[0]).average().orElseThrow();
        double z = corners.stream().mapToDouble(c -> c[2]).average().orElseThrow();
        // If m_20205_ gives 0.6, the expected x is -(0.6 * 0.55 + 0.025) = -0.355.
        assertEquals(-(steve.m_20205_() * 0.55D + 0.025D), x, 1.0E-4D);
        assertEquals(0.0D, z, 1.0E-4D);
    }

    /** The buffers each layer of the renderer asks for, by the layer's class name. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Map<String, Integer> buffersByLayer(LivingEntityRenderer<?, ?> renderer, EntitySusanooBase susanoo)
            throws ReflectiveOperationException {
        // The renderer's layer list is read by reflection under its field name f_115291_ and
        // walked as a raw list.
        Field layers = LivingEntityRenderer.class.getDeclaredField("f_115291_");
        layers.setAccessible(true);
        Map<String, Integer> asked = new HashMap<>();
        for (RenderLayer layer : (List<RenderLayer>) layers.get(renderer)) {
            String name = layer.getClass().getSimpleName();
            // Only the two layers the tests check are rendered; every other layer is skipped
            // untouched.
            if (!name.equals("MainTintLayer") && !name.equals("ChakraSmokeLayer")) continue;
            // Seeding 0 lets a layer that requests no buffer still show up as 0, which is what the
            // smoke assertions compare against; a layer class absent from the list leaves no key,
            // and get then gives null.
            asked.put(name, 0);
            layer.m_6494_(new PoseStack(), type -> {
                // Each buffer request adds one and hands back a fresh throwaway builder, so
                // nothing drawn is kept.
                asked.merge(name, 1, Integer::sum);
                return new BufferBuilder(0);
            }, 0xF000F0, (LivingEntity) susanoo, 0.0F, 0.0F, 0.0F, 100.0F, 0.0F, 0.0F);
        }
        return asked;
    }

    /**
     * The buffers the main tint and smoke layers of a plain (not authored) susanoo's model renderer ask for while a
     * shader pack is on, which leaves smoke to the cage alone. (The client start gives both types their GeckoLib
     * renderers, so the model renderers are built here.)
     */
    private static Map<String, Integer> bodyAndSmokeUnderAShaderPack(Function<EntityRendererProvider.Context, LivingEntityRenderer<?, ?>> renderer,
            EntitySusanooBase susanoo) throws ReflectiveOperationException {
        Minecraft mc = client.minecraft();
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(mc.m_91290_(), mc.m_91291_(), mc.m_91289_(),
                mc.m_91290_().m_234586_(), mc.m_167973_(), mc.m_91304_(), mc.f_91062_);
        assertFalse(susanoo.isAuthoredSusanoo());
        Field shaderPack = NydoVfxShaderCompatibility.class.getDeclaredField("cachedShaderPackActive");
        shaderPack.setAccessible(true);
        // Forces the static shader-pack flag on (the receiver is null because the field is static)
        // for the length of the count.
        shaderPack.setBoolean(null, true);
        try {
            return buffersByLayer(renderer.apply(context), susanoo);
        } finally {
            // Switched back in finally so the flag does not leak into other tests, even when
            // rendering throws.
            shaderPack.setBoolean(null, false);
        }
    }

    @Test
    void clothedSusanooKeepsItsBodyAndDropsTheSmokeUnderAShaderPack() throws ReflectiveOperationException {
        Map<String, Integer> asked = bodyAndSmokeUnderAShaderPack(RenderSusanooClothed::new, new EntitySusanooClothed.EntityCustom(client.level()));
        assertTrue(asked.get("MainTintLayer") > 0, asked.toString());
        assertEquals(0, asked.get("ChakraSmokeLayer"), asked.toString());
    }

    @Test
    void wingedSusanooKeepsItsBodyAndDropsTheSmokeUnderAShaderPack() throws ReflectiveOperationException {
        Map<String, Integer> asked = bodyAndSmokeUnderAShaderPack(RenderSusanooWinged::new, new EntitySusanooWinged.EntityCustom(client.level()));
        assertTrue(asked.get("MainTintLayer") > 0, asked.toString());
        assertEquals(0, asked.get("ChakraSmokeLayer"), asked.toString());
    }
}
