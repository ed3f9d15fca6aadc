/*
 * Moves dialogue UI traffic between server and client over QuavivelNetwork.PACKET_HANDLER: the
 * server opens a dialogue by sending an NPC name and the saved definition tag, closes it with an
 * empty message, and receives the player's chosen option as an integer. Each message class pairs a
 * buffer constructor with a static toBytes that writes the same fields in the same order. handle
 * queues work through the network context and marks the packet handled; client-only screen calls
 * are wrapped in DistExecutor so they run only on the client dist.
 */
package net.quavivel.dialogue;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.gui.NYDODialogueScreen;
import net.quavivel.network.QuavivelNetwork;

public final class NYDODialogueNetwork {
    private NYDODialogueNetwork() {
    }

    /**
     * The definition is serialized on the server with save, so the client receives the cleaned tag
     * rather than the record itself.
     */
    public static void sendOpen(ServerPlayer player, String npcName, NYDODialogueDefinition dialogue) {
        QuavivelNetwork.PACKET_HANDLER.send(
            PacketDistributor.PLAYER.with(() -> player),
            new OpenMessage(npcName, dialogue.save()));
    }

    public static void sendClose(ServerPlayer player) {
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new CloseMessage());
    }

    public static final class OpenMessage {
        private final String npcName;
        private final CompoundTag dialogue;

        public OpenMessage(String npcName, CompoundTag dialogue) {
            // The name is cut to 128 characters to fit the 128 limit passed to the buffer when
            // writing and reading; a null name becomes an empty string and a null tag becomes an
            // empty tag.
            this.npcName = npcName == null ? "" : npcName.substring(0, Math.min(128, npcName.length()));
            this.dialogue = dialogue == null ? new CompoundTag() : dialogue.m_6426_();
        }

        public OpenMessage(FriendlyByteBuf buf) {
            // Reads the name and then the tag, the order toBytes writes them.
            this(buf.m_130136_(128), buf.m_130260_());
        }

        public static void toBytes(OpenMessage message, FriendlyByteBuf buf) {
            buf.m_130072_(message.npcName, 128);
            buf.m_130079_(message.dialogue);
        }

        public static void handle(OpenMessage message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // Opening the screen is queued rather than done directly, and the inner supplier runs
            // only when the dist is CLIENT.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> NYDODialogueScreen.open(message.npcName, message.dialogue)));
            context.setPacketHandled(true);
        }
    }

    public static final class ChoiceMessage {
        /**
         * The raw option index is passed on to NYDODialoguesService.choose without a range check
         * in this class.
         */
        private final int option;

        public ChoiceMessage(int option) {
            this.option = option;
        }

        public ChoiceMessage(FriendlyByteBuf buf) {
            this(buf.m_130242_());
        }

        public static void toBytes(ChoiceMessage message, FriendlyByteBuf buf) {
            buf.m_130130_(message.option);
        }

        public static void handle(ChoiceMessage message, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            context.enqueueWork(() -> {
                // The sender is null when the packet did not come from a player, and such packets
                // are dropped.
                ServerPlayer player = context.getSender();
                if (player != null) NYDODialoguesService.choose(player, message.option);
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Carries no data, so its buffer constructor and toBytes are empty and only the packet type
     * signals the close.
     */
    public static final class CloseMessage {
        public CloseMessage() {
        }

        public CloseMessage(FriendlyByteBuf ignored) {
        }

        public static void toBytes(CloseMessage ignored, FriendlyByteBuf buf) {
        }

        public static void handle(CloseMessage ignored, Supplier<NetworkEvent.Context> supplier) {
            NetworkEvent.Context context = supplier.get();
            // The close runs through NYDODialogueScreen.closeFromServer on the client only, queued
            // like the open message.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> NYDODialogueScreen::closeFromServer));
            context.setPacketHandled(true);
        }
    }
}
