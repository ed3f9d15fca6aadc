package callaria.ben10.common.network.packets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import callaria.ben10.common.aliens.Alien;
import callaria.ben10.common.capabilities.Omnitrix;
import callaria.ben10.common.capabilities.OmnitrixProvider;
import callaria.ben10.common.items.ModItems;
import callaria.ben10.common.network.PacketHandler;

import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothesSlot;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Omnitrix packets, sent through the mod's channel by Steve, drive the Omnitrix worn in his
 * clothes wrist slot; the server ticks move it from the open dial through the slam to the alien.
 */
class OmnitrixPacketsTest {
    private ServerPlayer steve;
    private Omnitrix omnitrix;

    @BeforeEach
    void wearOmnitrix() {
        steve = ServerLauncher.start().player();
        ItemStack stack = new ItemStack(ModItems.PROTOTYPE.get());
        steve.getCapability(ClothesProvider.CLOTHES_INVENTORY).orElseThrow(IllegalStateException::new)
                .getInventory().setStackInSlot(ClothesSlot.WRIST.getID(), stack);
        omnitrix = stack.getCapability(OmnitrixProvider.OMNITRIX).orElseThrow(IllegalStateException::new);
    }

    @AfterEach
    void takeOff() {
        PacketHandler.INSTANCE.sendToServer(new Untransform());
        steve.getCapability(ClothesProvider.CLOTHES_INVENTORY).orElseThrow(IllegalStateException::new)
                .getInventory().setStackInSlot(ClothesSlot.WRIST.getID(), ItemStack.f_41583_);
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) ServerLauncher.tick();
    }

    @Test
    void activateScrollSlamTransformsAndUntransformTurnsBack() {
        float health = steve.m_21223_();

        PacketHandler.INSTANCE.sendToServer(new ActivateOmnitrix());
        ticks(Omnitrix.ACTIVATION_TICKS);
        assertTrue(omnitrix.canScroll());

        // The dial starts on XLR8; one forward is Stinkfly, who takes no fall damage.
        PacketHandler.INSTANCE.sendToServer(new ScrollOmnitrix(1));
        PacketHandler.INSTANCE.sendToServer(new SlamOmnitrix());
        assertTrue(omnitrix.isSlamming());
        ticks(Omnitrix.SLAMMING_TICKS);

        assertEquals(Alien.STINKFLY.get(), omnitrix.getCurrentAlien());
        assertFalse(steve.m_6469_(steve.m_269291_().m_268989_(), 4));
        assertEquals(health, steve.m_21223_());

        PacketHandler.INSTANCE.sendToServer(new Untransform());
        assertNull(omnitrix.getCurrentAlien());
        assertNull(omnitrix.getCurrentTransformation());
        assertTrue(steve.m_6469_(steve.m_269291_().m_268989_(), 4));
        assertEquals(health - 4, steve.m_21223_());
        steve.m_21153_(health);
    }
}
