package net.quavivel.client.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.server.standin.ServerLauncher;
import net.quavivel.entity.EntityBigbang;
import net.quavivel.init.ModEntities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The ninja entities' renderers, taken from the client start's dispatcher; vertices and buffers are caught as they are given. */
class RendererClientStartTest {
    private static ServerLauncher.ClientHandle client;

    @BeforeAll
    static void start() {
        FMLEnvironment.dist = Dist.CLIENT;
        ServerLauncher.start();
        client = ServerLauncher.startClient();
    }

    private static EntityRenderer<?> renderer(EntityType<?> type) {
        return client.minecraft().m_91290_().f_114362_.get(type);
    }

    @Test
    void bigbangSealSitsOnTheFrontOfATargetTurnedWest() {
        LocalPlayer steve = client.player();
        steve.f_20883_ = steve.f_20884_ = 90.0F;
        EntityBigbang bigbang = new EntityBigbang(steve, steve);
        bigbang.f_19797_ = 30;
        List<double[]> corners = new ArrayList<>();
        VertexConsumer recorder = new BufferBuilder(0) {
            @Override
            public VertexConsumer m_5483_(double x, double y, double z) {
                corners.add(new double[] {x, y, z});
                return this;
            }
        };
        ((RenderBigbangSeal) renderer(ModEntities.BIGBANG.get())).m_7392_(bigbang, 0.0F, 0.0F, new PoseStack(), type -> recorder, 0xF000F0);
        steve.f_20883_ = steve.f_20884_ = 0.0F;
        assertEquals(4, corners.size());
        // the quad's centre is half the target's width and a little more in front of it (west), not off to the north
        double x = corners.stream().mapToDouble(c -> c[0]).average().orElseThrow();
        double z = corners.stream().mapToDouble(c -> c[2]).average().orElseThrow();
        assertEquals(-(steve.m_20205_() * 0.55D + 0.025D), x, 1.0E-4D);
        assertEquals(0.0D, z, 1.0E-4D);
    }
}
