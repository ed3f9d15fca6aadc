/*
 * Creates the mod's single network channel and registers every packet type on it, using one
 * instance of each packet class as encoder, decoder and handler. Ids come from a counter in call
 * order, so client and server must run init with the same list in the same order.
 */
package callaria.ben10.common.network;

import callaria.ben10.Ben10;
import callaria.ben10.common.network.packets.ActivateOmnitrix;
import callaria.ben10.common.network.packets.ApplyArmorAttributes;
import callaria.ben10.common.network.packets.BiteAnimation;
import callaria.ben10.common.network.packets.BiteAttack;
import callaria.ben10.common.network.packets.ScrollOmnitrix;
import callaria.ben10.common.network.packets.SetBloodEffect;
import callaria.ben10.common.network.packets.SetRidingServer;
import callaria.ben10.common.network.packets.SlamOmnitrix;
import callaria.ben10.common.network.packets.ToggleUpgradeLaser;
import callaria.ben10.common.network.packets.UnapplyArmorAttributes;
import callaria.ben10.common.network.packets.Untransform;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class PacketHandler {
    /**
     * Both connection sides accept the peer only when its version string equals this one exactly.
     */
    private static final String PROTOCOL_VERSION = "1";
    public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(Ben10.MOD_ID, "main"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);
    /**
     * Shared counter: each register call takes the current value and then increments it.
     */
    private static int nextId = 0;

    /**
     * Call once. A second call would continue counting from 11.
     */
    public static void init() {
        // ActivateOmnitrix gets id 0 and SetBloodEffect, the eleventh, gets id 10; inserting or
        // reordering a line shifts every later id.
        register(ActivateOmnitrix.class, new ActivateOmnitrix());
        register(ScrollOmnitrix.class, new ScrollOmnitrix());
        register(SlamOmnitrix.class, new SlamOmnitrix());
        register(Untransform.class, new Untransform());
        register(SetRidingServer.class, new SetRidingServer());
        register(ToggleUpgradeLaser.class, new ToggleUpgradeLaser());
        register(ApplyArmorAttributes.class, new ApplyArmorAttributes());
        register(UnapplyArmorAttributes.class, new UnapplyArmorAttributes());
        register(BiteAttack.class, new BiteAttack());
        register(BiteAnimation.class, new BiteAnimation());
        register(SetBloodEffect.class, new SetBloodEffect());
    }

    private static <T> void register(Class<T> clazz, IMessage<T> message) {
        INSTANCE.registerMessage(nextId++, clazz, message::encode, message::decode, message::handle);
    }
}
