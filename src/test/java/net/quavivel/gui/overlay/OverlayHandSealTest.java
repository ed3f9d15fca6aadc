package net.quavivel.gui.overlay;

import static org.junit.jupiter.api.Assertions.assertFalse;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The hand seal keyboard on the stand-in client: seal keys are not also vanilla key presses. */
class OverlayHandSealTest {
    private static ServerLauncher.ClientHandle client;

    @BeforeAll
    static void startClient() {
        ServerLauncher.start();
        client = ServerLauncher.startClient();
    }

    @AfterAll
    static void stopClient() {
        ServerLauncher.stopClient();
    }

    /** Presses a key as the game does: the key mapping is clicked, then the key event is posted. */
    private static boolean pressLeavesAClick(KeyMapping mapping, int key) {
        OverlayHandSeal.show("test", new OverlayHandSeal.Seal[] {OverlayHandSeal.Seal.TORA}, 0, OverlayHandSeal.Phase.MEMORIZE, 3);
        try {
            mapping.m_7249_(true);
            MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, 0, GLFW.GLFW_PRESS, 0));
            mapping.m_7249_(false);
            return mapping.m_90859_();
        } finally {
            OverlayHandSeal.hide();
        }
    }

    @Test
    void sealKeysDoNotDropOrSwapTheHeldItem() {
        Options options = client.minecraft().f_91066_;
        assertFalse(pressLeavesAClick(options.f_92094_, GLFW.GLFW_KEY_Q), "Q during a session is the Tora seal, not a drop");
        assertFalse(pressLeavesAClick(options.f_92093_, GLFW.GLFW_KEY_F), "F during a session is the Mi seal, not a swap");
    }
}
