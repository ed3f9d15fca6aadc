/*
 * Checks, on a started client, that turning mimicry on for the local player changes how the player
 * is drawn. The player render event must cancel the normal draw and draw instead a dummy of the
 * mimicked type whose walk animation matches the player's. The dummy is read by reflection from
 * the private DUMMIES map, keyed by the type's id.
 */
package com.sysalix.voidscythe.v6.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/** A player mimicking an entity type is drawn as a dummy of that type, posed like the player. */
class RimuruMimicClientTest {
    @AfterAll
    static void stopClient() {
        // Stops the client once, after all the tests.
        ServerLauncher.stopClient();
    }

    @Test
    void theDummysLegsSwingWithTheWalkingPlayer() throws ReflectiveOperationException {
        Minecraft mc = ServerLauncher.startClient().minecraft();
        LocalPlayer player = mc.f_91074_;
        PlayerRenderer renderer = (PlayerRenderer) mc.m_91290_().getSkinMap().get("default");
        RimuruMimicClient.update(player.m_20148_(), true, "voidscythe:rimuru_slime", null);
        try {
            // Three frames, each after four more walking updates, so the match must hold as the
            // swing moves rather than at a single pose.
            for (int frame = 0; frame < 3; frame++) {
                for (int i = 0; i < 4; i++) player.f_267362_.m_267566_(0.8F, 0.4F); // walking ticks
                RenderPlayerEvent.Pre event = new RenderPlayerEvent.Pre(player, renderer, 0.5F, new PoseStack(),
                        mc.m_91269_().m_110104_(), 0);
                MinecraftForge.EVENT_BUS.post(event);
                // A cancelled event means the usual player model was not drawn.
                assertTrue(event.isCanceled());
                Field dummies = RimuruMimicClient.class.getDeclaredField("DUMMIES");
                dummies.setAccessible(true);
                LivingEntity dummy = (LivingEntity) ((Map<?, ?>) dummies.get(null)).get("voidscythe:rimuru_slime");
                // Position and amount are compared at 0.5, the same partial tick the event was
                // posted with.
                assertEquals(player.f_267362_.m_267590_(0.5F), dummy.f_267362_.m_267590_(0.5F), 1.0E-4F, "limb-swing position");
                assertEquals(player.f_267362_.m_267711_(0.5F), dummy.f_267362_.m_267711_(0.5F), 1.0E-4F, "limb-swing amount");
            }
        } finally {
            // Mimicry is turned off even when an assertion fails, so the player renders normally
            // afterwards.
            RimuruMimicClient.update(player.m_20148_(), false, null, null);
        }
    }
}
