/*
 * Runs the Omnitrix on a started server with Steve wearing a prototype in the wrist slot. Each
 * test sends the mod's packets as Steve would and advances server ticks by the Omnitrix's own tick
 * constants. It then asserts on that stack's capability, on Steve's size and attributes, or on a
 * test cow or second player. Setup puts a fresh prototype on before every test, and teardown sends
 * Untransform and empties the wrist, so no alien or dial state carries into the next test.
 */
package callaria.ben10.common.capabilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import callaria.ben10.common.aliens.Alien;
import callaria.ben10.common.items.ModItems;
import callaria.ben10.common.network.PacketHandler;
import callaria.ben10.common.network.packets.ActivateOmnitrix;
import callaria.ben10.common.network.packets.ApplyArmorAttributes;
import callaria.ben10.common.network.packets.BiteAttack;
import callaria.ben10.common.network.packets.ScrollOmnitrix;
import callaria.ben10.common.network.packets.SetRidingServer;
import callaria.ben10.common.network.packets.SlamOmnitrix;
import callaria.ben10.common.network.packets.ToggleUpgradeLaser;
import callaria.ben10.common.network.packets.Untransform;

import grillo78.clothes_mod.common.capabilities.ClothesProvider;
import grillo78.clothes_mod.common.items.ClothesSlot;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the Omnitrix rests on, driven by the mod's packets from Steve and the server ticks:
 * the slam needs a fully open dial, the dial wraps at both ends, and a timeout needs a recharge.
 */
class OmnitrixTest {
    private ServerPlayer steve;
    private Omnitrix omnitrix;

    @BeforeEach
    void wearOmnitrix() {
        // The capability is taken from the very stack placed on the wrist, so assertions see the
        // state that the packets change.
        steve = ServerLauncher.start().player();
        ItemStack stack = new ItemStack(ModItems.PROTOTYPE.get());
        steve.getCapability(ClothesProvider.CLOTHES_INVENTORY).orElseThrow(IllegalStateException::new)
                .getInventory().setStackInSlot(ClothesSlot.WRIST.getID(), stack);
        omnitrix = stack.getCapability(OmnitrixProvider.OMNITRIX).orElseThrow(IllegalStateException::new);
    }

    @AfterEach
    void takeOff() {
        // Turns Steve back while the watch is still on the wrist, then empties the wrist slot.
        PacketHandler.INSTANCE.sendToServer(new Untransform());
        steve.getCapability(ClothesProvider.CLOTHES_INVENTORY).orElseThrow(IllegalStateException::new)
                .getInventory().setStackInSlot(ClothesSlot.WRIST.getID(), ItemStack.f_41583_);
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) ServerLauncher.tick();
    }

    /** A cow held in the air (AI and gravity off) on Steve's look line, this far ahead. */
    private Cow cowAhead(double distance) {
        // Eye position plus the look vector scaled by the distance. The cow is then set one block
        // lower, so its body rather than its feet meets the look line.
        Vec3 at = steve.m_20299_(1).m_82549_(steve.m_20252_(1).m_82490_(distance));
        Cow cow = new Cow(EntityType.f_20557_, steve.m_9236_());
        cow.m_21557_(true);
        cow.m_20242_(true);
        cow.m_6034_(at.f_82479_, at.f_82480_ - 1.0, at.f_82481_);
        steve.m_9236_().m_7967_(cow);
        return cow;
    }

    private static void send(Object message) {
        PacketHandler.INSTANCE.sendToServer(message);
    }

    @Test
    void slamNeedsTheDialFullyOpen() {
        // Closed dial: the slam is ignored.
        send(new SlamOmnitrix());
        assertFalse(omnitrix.isSlamming());

        // Opening but not yet fully open: still ignored.
        send(new ActivateOmnitrix());
        // One tick short of ACTIVATION_TICKS, so the dial is still opening when this slam arrives.
        ticks(Omnitrix.ACTIVATION_TICKS - 1);
        send(new SlamOmnitrix());
        assertFalse(omnitrix.isSlamming());
        // Waiting a full slam gives any accepted slam time to finish; no alien afterwards shows
        // both slams were dropped.
        ticks(Omnitrix.SLAMMING_TICKS);
        assertNull(omnitrix.getCurrentAlien());
    }

    @Test
    void dialWrapsAtBothEnds() {
        double baseSpeed = steve.m_21133_(Attributes.f_22279_);
        send(new ActivateOmnitrix());
        ticks(Omnitrix.ACTIVATION_TICKS);
        // Back from the first alien (XLR8) wraps to the last, Upgrade, whose hitbox is 2.3 high.
        send(new ScrollOmnitrix(-1));
        send(new SlamOmnitrix());
        ticks(Omnitrix.SLAMMING_TICKS);
        assertEquals(Alien.UPGRADE.get(), omnitrix.getCurrentAlien());
        // A height of 2.3 against the player's usual 1.8 shows Upgrade's size was applied; 1.8
        // after Untransform shows it was reset.
        assertEquals(2.3f, steve.m_20206_(), 1e-6);

        send(new Untransform());
        assertNull(omnitrix.getCurrentAlien());
        assertEquals(1.8f, steve.m_20206_(), 1e-6);

        // Forward from the last alien wraps to the first: XLR8, with its speed bonus.
        send(new ActivateOmnitrix());
        ticks(Omnitrix.ACTIVATION_TICKS);
        send(new ScrollOmnitrix(1));
        send(new SlamOmnitrix());
        ticks(Omnitrix.SLAMMING_TICKS);
        assertEquals(Alien.XLR8.get(), omnitrix.getCurrentAlien());
        // XLR8 doubles the base movement speed, which was read before any transform.
        assertEquals(2 * baseSpeed, steve.m_21133_(Attributes.f_22279_), 1e-9);
    }

    @Test
    void upgradeLaserHitsAMobTwentyBlocksAhead() {
        send(new ActivateOmnitrix());
        ticks(Omnitrix.ACTIVATION_TICKS);
        send(new ScrollOmnitrix(-1));
        send(new SlamOmnitrix());
        ticks(Omnitrix.SLAMMING_TICKS);
        assertEquals(Alien.UPGRADE.get(), omnitrix.getCurrentAlien());

        // Well inside the laser's 100 blocks.
        Cow cow = cowAhead(20.0);
        try {
            // The laser runs for ten ticks and is switched off before the cow's health is checked.
            send(new ToggleUpgradeLaser());
            ticks(10);
            send(new ToggleUpgradeLaser());
            assertTrue(cow.m_21223_() < cow.m_21233_(), "the laser did not reach the cow");
        } finally {
            // The cow is removed even when an assertion fails, so it does not stay in the level.
            cow.m_146870_();
        }
    }

    @Test
    void timeoutTurnsBackAndTheDialStaysShutUntilRecharged() {
        double baseSpeed = steve.m_21133_(Attributes.f_22279_);
        send(new ActivateOmnitrix());
        ticks(Omnitrix.ACTIVATION_TICKS);
        // With no scroll, the slam picks the first alien, XLR8.
        send(new SlamOmnitrix());
        ticks(Omnitrix.SLAMMING_TICKS);
        assertEquals(Alien.XLR8.get(), omnitrix.getCurrentAlien());

        // Waiting TRANSFORMATION_TIME ticks ends the alien by itself and restores the base speed.
        ticks(Omnitrix.TRANSFORMATION_TIME);
        assertNull(omnitrix.getCurrentAlien());
        assertEquals(baseSpeed, steve.m_21133_(Attributes.f_22279_), 1e-9);

        // Recharging: the key does not open the dial.
        send(new ActivateOmnitrix());
        ticks(Omnitrix.ACTIVATION_TICKS);
        assertFalse(omnitrix.isActivated());
        // Activation ticks staying at 0 shows the key did not even start opening the dial.
        assertEquals(0, omnitrix.getActivationTicks());

        // After RECHARGE_TICKS the same key opens the dial far enough to scroll.
        ticks(Omnitrix.RECHARGE_TICKS);
        send(new ActivateOmnitrix());
        ticks(Omnitrix.ACTIVATION_TICKS);
        assertTrue(omnitrix.canScroll());
    }

    @Test
    void onlyATransformedPlayerBites() {
        // Inside the bite's 5 blocks.
        Cow cow = cowAhead(2.0);
        try {
            send(new BiteAttack());
            // Full health after this first bite shows an untransformed Steve does no damage.
            assertEquals(cow.m_21233_(), cow.m_21223_(), "Steve bit without an alien");

            send(new ActivateOmnitrix());
            ticks(Omnitrix.ACTIVATION_TICKS);
            send(new SlamOmnitrix());
            ticks(Omnitrix.SLAMMING_TICKS);
            send(new BiteAttack());
            assertTrue(cow.m_21223_() < cow.m_21233_(), "the alien's bite did not reach the cow");
        } finally {
            cow.m_146870_();
        }
    }

    @Test
    void upgradeTurningBackOnItsMountTakesTheArmorOff() {
        ServerLauncher.Handle h = ServerLauncher.start();
        // Alex is a second player added to the same server's player list; he is the mount that
        // Upgrade merges with.
        ServerPlayer alex = new ServerPlayer(h.server(), h.level(), new GameProfile(UUID.randomUUID(), "Alex"));
        h.server().m_6846_().addPlayer(alex);
        try {
            double armor = alex.m_21133_(Attributes.f_22284_);
            send(new ApplyArmorAttributes(alex.m_19879_()));
            // This first send comes before any transform, so the packet's check on Steve's alien
            // must turn it away.
            assertEquals(armor, alex.m_21133_(Attributes.f_22284_), 1e-9, "Steve gave armor without Upgrade");

            send(new ActivateOmnitrix());
            ticks(Omnitrix.ACTIVATION_TICKS);
            send(new ScrollOmnitrix(-1));
            send(new SlamOmnitrix());
            ticks(Omnitrix.SLAMMING_TICKS);
            // What Upgrade's client sends on a right click at Alex.
            send(new SetRidingServer(steve.m_19879_(), alex.m_19879_()));
            send(new ApplyArmorAttributes(alex.m_19879_()));
            assertEquals(alex, steve.m_20202_());
            assertEquals(armor + 10, alex.m_21133_(Attributes.f_22284_), 1e-9);

            // Untransform must both dismount Steve and take the modifier back off Alex.
            send(new Untransform());
            assertNull(steve.m_20202_());
            assertEquals(armor, alex.m_21133_(Attributes.f_22284_), 1e-9, "Alex keeps Upgrade's armor");
        } finally {
            // Dismounts Steve and removes Alex from the player list, whatever the outcome.
            steve.m_8127_();
            h.server().m_6846_().m_11286_(alex);
        }
    }
}
