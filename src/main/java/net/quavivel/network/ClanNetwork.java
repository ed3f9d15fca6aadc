/*
 * Builds the clan_profile network channel and registers the clan messages on it during common
 * setup. Client and server must both report protocol "1" or the channel refuses the connection.
 * The helper methods send sync and invite messages to one player, or send requests to the server.
 */
package net.quavivel.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ClanNetwork {
    private static final String PROTO = "1";
    public static final SimpleChannel CH = NetworkRegistry.ChannelBuilder
            .named(new ResourceLocation("quavivel","clan_profile"))
            .networkProtocolVersion(() -> PROTO).clientAcceptedVersions(PROTO::equals)
            .serverAcceptedVersions(PROTO::equals).simpleChannel();

    /**
     * Registration is queued with enqueueWork so it runs on the main thread after the parallel mod
     * setup.
     */
    @SubscribeEvent public static void setup(FMLCommonSetupEvent e) { e.enqueueWork(ClanNetwork::register); }

    private static void register() {
        // Ids are handed out from 0 in call order, so ClanSyncMessage is 0 and
        // RequestProfileSyncMessage is 5. Reordering or inserting a line changes the ids, so both
        // sides must register the same list in the same order.
        int id = 0;
        // Each registration fixes a direction, and a packet that arrives going the other way is
        // not handled as that message.
        CH.registerMessage(id++, ClanSyncMessage.class, ClanSyncMessage::encode, ClanSyncMessage::new, ClanSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CH.registerMessage(id++, CreateClanMessage.class, CreateClanMessage::encode, CreateClanMessage::new, CreateClanMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CH.registerMessage(id++, ClanInviteMessage.class, ClanInviteMessage::encode, ClanInviteMessage::new, ClanInviteMessage::handle, Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CH.registerMessage(id++, ClanInviteResponseMessage.class, ClanInviteResponseMessage::encode, ClanInviteResponseMessage::new, ClanInviteResponseMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CH.registerMessage(id++, ClanLeaveSubClanMessage.class, ClanLeaveSubClanMessage::encode, ClanLeaveSubClanMessage::new, ClanLeaveSubClanMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CH.registerMessage(id++, RequestProfileSyncMessage.class, RequestProfileSyncMessage::encode, RequestProfileSyncMessage::new, RequestProfileSyncMessage::handle, Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Sends only to the given player through PacketDistributor.PLAYER.
     */
    public static void toClient(ServerPlayer p, ClanSyncMessage m) { CH.send(PacketDistributor.PLAYER.with(() -> p), m); }
    public static void toClient(ServerPlayer p, ClanInviteMessage m) { CH.send(PacketDistributor.PLAYER.with(() -> p), m); }
    public static void toServer(CreateClanMessage m) { CH.sendToServer(m); }
    public static void toServer(ClanInviteResponseMessage m) { CH.sendToServer(m); }
    public static void toServer(ClanLeaveSubClanMessage m) { CH.sendToServer(m); }
}
