package callaria.ben10.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import callaria.ben10.common.capabilities.Omnitrix;
import callaria.ben10.common.capabilities.OmnitrixProvider;
import callaria.ben10.common.items.ModItems;
import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothesSlot;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * The program started as a client (Ben10 adds its key handler only there; the build runs this test in a JVM of its own):
 * the Omnitrix worn on the wrist answers the G key.
 */
class OmnitrixKeyClientStartTest {
    @Test
    void omnitrixKeyActivatesTheOmnitrixOnTheWrist() {
        // Set before the start, so the mods are constructed as on a client and the key handler is
        // added.
        FMLEnvironment.dist = Dist.CLIENT;
        ServerPlayer steve = ServerLauncher.start().player();
        ServerLauncher.startClient();
        ItemStack stack = new ItemStack(ModItems.PROTOTYPE.get());
        steve.getCapability(ClothesProvider.CLOTHES_INVENTORY).orElseThrow(IllegalStateException::new)
                .getInventory().setStackInSlot(ClothesSlot.WRIST.getID(), stack);
        Omnitrix omnitrix = stack.getCapability(OmnitrixProvider.OMNITRIX).orElseThrow(IllegalStateException::new);
        // A freshly worn Omnitrix starts closed, so the later true is the key's doing.
        assertFalse(omnitrix.isActivated());

        // The press goes on the game bus; the activation is only expected after the server tick
        // that follows.
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(GLFW.GLFW_KEY_G, 0, GLFW.GLFW_PRESS, 0));
        ServerLauncher.tick();
        assertTrue(omnitrix.isActivated());
    }
}
