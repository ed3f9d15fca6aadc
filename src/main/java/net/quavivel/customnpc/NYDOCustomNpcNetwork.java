/*
 * Defines the packets that carry custom NPC cloner, editor, preset, delete and faction-library
 * traffic between server and client. Each message class has a constructor that decodes from a
 * FriendlyByteBuf and a static toBytes that must write the same fields in the same order. Each
 * also has a static handle that queues its work on the main thread. Messages the client sends are
 * handed, with the sending ServerPlayer, to NYDOCustomNpcClonerService or
 * NYDOCustomNpcEditorService. Messages the server sends are passed to NYDOCustomNpcClientPackets
 * only on the client dist. The static send helpers at the bottom build the outgoing messages and
 * send each one through QuavivelNetwork.PACKET_HANDLER to a single player.
 */
package net.quavivel.customnpc;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.NYDOCustomNpcClientPackets;
import net.quavivel.network.QuavivelNetwork;

public final class NYDOCustomNpcNetwork {
    /**
     * Travels as its ordinal in one byte, so reordering or inserting constants changes what the
     * other end decodes; an ordinal outside 0..2 decodes as SAVE.
     */
    public enum PresetAction {
        SAVE,
        EXPORT,
        IMPORT
    }

    /**
     * Travels as its ordinal in one byte; with five constants, an ordinal of 5 or more decodes as
     * PASTE.
     */
    public enum ClonerAction {
        PASTE,
        LOAD_PRESET,
        SAVE_PRESET,
        DELETE_PRESET,
        CLEAR
    }

    /**
     * Sent from server to client; the client receives the position, yaw, hand and snapshot tag
     * through openCloner.
     */
    public static final class OpenClonerMessage {
        private final BlockPos position;
        private final float yaw;
        /**
         * Written as a single byte, so only values 0 to 255 survive the round trip.
         */
        private final int hand;
        private final CompoundTag snapshot;

        public OpenClonerMessage(BlockPos position, float yaw, int hand, CompoundTag snapshot) {
            this.position = position.m_7949_();
            // NaN or infinite yaw becomes 0.0F, so the receiver never sees a non-finite angle; for
            // example Float.NaN arrives as 0.0F.
            this.yaw = Float.isFinite(yaw) ? yaw : 0.0F;
            this.hand = hand;
            // A null snapshot is replaced with an empty tag first, so the call on it cannot hit
            // null.
            this.snapshot = safeTag(snapshot).m_6426_();
        }

        /**
         * Reads the fields in exactly the order toBytes writes them: position, float yaw, unsigned
         * byte hand, then the tag. An absent tag becomes an empty one.
         */
        public OpenClonerMessage(FriendlyByteBuf buffer) {
            this(buffer.m_130135_(), buffer.readFloat(), buffer.readUnsignedByte(), safeTag(buffer.m_130260_()));
        }

        public static void toBytes(OpenClonerMessage message, FriendlyByteBuf buffer) {
            buffer.m_130064_(message.position);
            buffer.writeFloat(message.yaw);
            // writeByte keeps only the low 8 bits and the decoder reads them unsigned, so a hand
            // of -1 arrives as 255 and 256 arrives as 0.
            buffer.writeByte(message.hand);
            buffer.m_130079_(message.snapshot);
        }

        public static void handle(
                OpenClonerMessage message, Supplier<NetworkEvent.Context> context
        ) {
            // enqueueWork defers the lambda to the main thread. The nested supplier means
            // NYDOCustomNpcClientPackets is only touched when DistExecutor finds the client dist,
            // so a dedicated server never reaches that class.
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> NYDOCustomNpcClientPackets.openCloner(
                            message.position,
                            message.yaw,
                            message.hand,
                            message.snapshot
                    )
            ));
            // Marked handled at once, before the queued work runs, so the channel does not treat
            // the packet as unhandled.
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Sent from client to server to ask the cloner service to perform one ClonerAction at a
     * position, with the sender passed along.
     */
    public static final class ClonerActionMessage {
        private final ClonerAction action;
        private final BlockPos position;
        private final float yaw;
        private final int hand;
        private final String name;

        public ClonerActionMessage(ClonerAction action, BlockPos position, float yaw, int hand, String name) {
            // Null action defaults to PASTE, the same fallback the decoder uses for an unknown
            // ordinal.
            this.action = action == null ? ClonerAction.PASTE : action;
            this.position = position.m_7949_();
            this.yaw = Float.isFinite(yaw) ? yaw : 0.0F;
            this.hand = hand;
            // Null name becomes an empty string so toBytes always has a string to write.
            this.name = name == null ? "" : name;
        }

        public ClonerActionMessage(FriendlyByteBuf buffer) {
            // The action byte goes through clonerAction, so a bad ordinal becomes PASTE instead of
            // throwing. The name is read with the same bound of 64 that toBytes writes with.
            this(clonerAction(buffer.readUnsignedByte()), buffer.m_130135_(), buffer.readFloat(),
                    buffer.readUnsignedByte(), buffer.m_130136_(64));
        }

        public static void toBytes(ClonerActionMessage message, FriendlyByteBuf buffer) {
            buffer.writeByte(message.action.ordinal());
            buffer.m_130064_(message.position);
            buffer.writeFloat(message.yaw);
            buffer.writeByte(message.hand);
            buffer.m_130072_(message.name, 64);
        }

        public static void handle(
                ClonerActionMessage message, Supplier<NetworkEvent.Context> context
        ) {
            // The sender is looked up inside the queued work. When it is null, the action is
            // dropped without any reply.
            context.get().enqueueWork(() -> {
                ServerPlayer sender = context.get().getSender();
                if (sender != null) {
                    NYDOCustomNpcClonerService.handleAction(
                            sender,
                            message.action,
                            message.position,
                            message.yaw,
                            message.hand,
                            message.name
                    );
                }
            });
            context.get().setPacketHandled(true);
        }

        /** Unknown ordinals fall back to PASTE. */
        private static ClonerAction clonerAction(int ordinal) {
            ClonerAction[] values = ClonerAction.values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : ClonerAction.PASTE;
        }
    }

    /**
     * Sent from server to client by sendOpen, carrying the entity id, position and saved config
     * for the editor screen.
     */
    public static final class OpenEditorMessage {
        private final int entityId;
        private final BlockPos position;
        private final CompoundTag config;

        public OpenEditorMessage(int entityId, BlockPos position, CompoundTag config) {
            this.entityId = entityId;
            this.position = position.m_7949_();
            this.config = config.m_6426_();
        }

        /**
         * Reads entity id, position and config in toBytes order; an absent tag is replaced by an
         * empty one before the main constructor sees it.
         */
        public OpenEditorMessage(FriendlyByteBuf buffer) {
            this(buffer.m_130242_(), buffer.m_130135_(), safeTag(buffer.m_130260_()));
        }

        public static void toBytes(OpenEditorMessage message, FriendlyByteBuf buffer) {
            buffer.m_130130_(message.entityId);
            buffer.m_130064_(message.position);
            buffer.m_130079_(message.config);
        }

        public static void handle(
                OpenEditorMessage message, Supplier<NetworkEvent.Context> context
        ) {
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> NYDOCustomNpcClientPackets.openEditor(
                            message.entityId,
                            message.position,
                            message.config
                    )
            ));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Same wire layout as OpenEditorMessage but sent from client to server; the server hands the
     * edited config to NYDOCustomNpcEditorService.save.
     */
    public static final class SaveEditorMessage {
        private final int entityId;
        private final BlockPos position;
        private final CompoundTag config;

        public SaveEditorMessage(int entityId, BlockPos position, CompoundTag config) {
            this.entityId = entityId;
            this.position = position.m_7949_();
            this.config = config.m_6426_();
        }

        public SaveEditorMessage(FriendlyByteBuf buffer) {
            this(buffer.m_130242_(), buffer.m_130135_(), safeTag(buffer.m_130260_()));
        }

        public static void toBytes(SaveEditorMessage message, FriendlyByteBuf buffer) {
            buffer.m_130130_(message.entityId);
            buffer.m_130064_(message.position);
            buffer.m_130079_(message.config);
        }

        public static void handle(
                SaveEditorMessage message, Supplier<NetworkEvent.Context> context
        ) {
            context.get().enqueueWork(() -> {
                ServerPlayer sender = context.get().getSender();
                if (sender != null) {
                    NYDOCustomNpcEditorService.save(
                            sender,
                            message.entityId,
                            message.position,
                            message.config
                    );
                }
            });
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Sent from server to client, via sendSaveResult, to report whether an editor save succeeded,
     * with a message key for the client.
     */
    public static final class SaveResultMessage {
        private final boolean success;
        private final int entityId;
        private final String messageKey;

        public SaveResultMessage(boolean success, int entityId, String messageKey) {
            this.success = success;
            this.entityId = entityId;
            // A null key becomes the save_failed translation key; keys are bounded at 128
            // characters on both read and write.
            this.messageKey = messageKey == null ? "gui.quavivel.nydo_custom_npc.save_failed" : messageKey;
        }

        public SaveResultMessage(FriendlyByteBuf buffer) {
            this(buffer.readBoolean(), buffer.m_130242_(), buffer.m_130136_(128));
        }

        public static void toBytes(SaveResultMessage message, FriendlyByteBuf buffer) {
            buffer.writeBoolean(message.success);
            buffer.m_130130_(message.entityId);
            buffer.m_130072_(message.messageKey, 128);
        }

        public static void handle(
                SaveResultMessage message, Supplier<NetworkEvent.Context> context
        ) {
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> NYDOCustomNpcClientPackets.receiveSaveResult(
                            message.success,
                            message.entityId,
                            message.messageKey
                    )
            ));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Sent from client to server to run a PresetAction on a named config; the service receives the
     * sender, action, name and tag.
     */
    public static final class PresetActionMessage {
        private final PresetAction action;
        private final String name;
        private final CompoundTag config;

        public PresetActionMessage(PresetAction action, String name, CompoundTag config) {
            this.action = action == null ? PresetAction.SAVE : action;
            // Null name becomes "unnamed"; the name is bounded at 64 characters on the wire,
            // matching the decoder.
            this.name = name == null ? "unnamed" : name;
            this.config = safeTag(config).m_6426_();
        }

        public PresetActionMessage(FriendlyByteBuf buffer) {
            // Decodes action, name and config in toBytes order, using enumValue so an out-of-range
            // byte yields SAVE.
            this(enumValue(buffer.readUnsignedByte()), buffer.m_130136_(64), safeTag(buffer.m_130260_()));
        }

        public static void toBytes(PresetActionMessage message, FriendlyByteBuf buffer) {
            buffer.writeByte(message.action.ordinal());
            buffer.m_130072_(message.name, 64);
            buffer.m_130079_(message.config);
        }

        public static void handle(
                PresetActionMessage message, Supplier<NetworkEvent.Context> context
        ) {
            context.get().enqueueWork(() -> {
                ServerPlayer sender = context.get().getSender();
                if (sender != null) {
                    NYDOCustomNpcEditorService.presetAction(sender, message.action, message.name, message.config);
                }
            });
            context.get().setPacketHandled(true);
        }

        /**
         * With three PresetAction values, ordinals 0 to 2 map directly; for example 3 or 200 fall
         * back to SAVE.
         */
        private static PresetAction enumValue(int ordinal) {
            PresetAction[] values = PresetAction.values();
            return ordinal >= 0 && ordinal < values.length ? values[ordinal] : PresetAction.SAVE;
        }
    }

    /**
     * Sent from server to client, via sendActionResult, with a success flag and a message key
     * defaulting to action_failed.
     */
    public static final class EditorActionResultMessage {
        private final boolean success;
        private final String messageKey;

        public EditorActionResultMessage(boolean success, String messageKey) {
            this.success = success;
            this.messageKey = messageKey == null ? "gui.quavivel.nydo_custom_npc.action_failed" : messageKey;
        }

        public EditorActionResultMessage(FriendlyByteBuf buffer) {
            this(buffer.readBoolean(), buffer.m_130136_(128));
        }

        public static void toBytes(EditorActionResultMessage message, FriendlyByteBuf buffer) {
            buffer.writeBoolean(message.success);
            buffer.m_130072_(message.messageKey, 128);
        }

        public static void handle(
                EditorActionResultMessage message, Supplier<NetworkEvent.Context> context
        ) {
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> NYDOCustomNpcClientPackets.receiveActionResult(message.success, message.messageKey)
            ));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Sent from client to server asking the editor service to clone the given entity near the
     * sender using the supplied config.
     */
    public static final class CloneMessage {
        private final int entityId;
        private final CompoundTag config;

        public CloneMessage(int entityId, CompoundTag config) {
            this.entityId = entityId;
            this.config = config == null ? new CompoundTag() : config.m_6426_();
        }

        public CloneMessage(FriendlyByteBuf buffer) {
            // The raw tag is passed straight through; a null tag is turned into a new empty tag by
            // the main constructor.
            this(buffer.m_130242_(), buffer.m_130260_());
        }

        public static void toBytes(CloneMessage message, FriendlyByteBuf buffer) {
            buffer.m_130130_(message.entityId);
            buffer.m_130079_(message.config);
        }

        public static void handle(CloneMessage message, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayer sender = context.get().getSender();
                if (sender != null) {
                    NYDOCustomNpcEditorService.cloneNearPlayer(sender, message.entityId, message.config);
                }
            });
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Sent from client to server; carries only the entity id, and the service decides whether the
     * sender may delete it.
     */
    public static final class DeleteNpcMessage {
        private final int entityId;

        public DeleteNpcMessage(int entityId) {
            this.entityId = entityId;
        }

        public DeleteNpcMessage(FriendlyByteBuf buffer) {
            this(buffer.m_130242_());
        }

        public static void toBytes(DeleteNpcMessage message, FriendlyByteBuf buffer) {
            buffer.m_130130_(message.entityId);
        }

        public static void handle(DeleteNpcMessage message, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayer sender = context.get().getSender();
                if (sender != null) {
                    NYDOCustomNpcEditorService.deleteNpc(sender, message.entityId);
                }
            });
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Sent from server to client, via sendDeleteResult; a null key falls back to the delete_failed
     * translation key.
     */
    public static final class DeleteNpcResultMessage {
        private final boolean success;
        private final String messageKey;

        public DeleteNpcResultMessage(boolean success, String messageKey) {
            this.success = success;
            this.messageKey = messageKey == null ? "gui.quavivel.nydo_custom_npc.delete_failed" : messageKey;
        }

        public DeleteNpcResultMessage(FriendlyByteBuf buffer) {
            this(buffer.readBoolean(), buffer.m_130136_(128));
        }

        public static void toBytes(DeleteNpcResultMessage message, FriendlyByteBuf buffer) {
            buffer.writeBoolean(message.success);
            buffer.m_130072_(message.messageKey, 128);
        }

        public static void handle(DeleteNpcResultMessage message, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> NYDOCustomNpcClientPackets.receiveDeleteResult(message.success, message.messageKey)
            ));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Asks the server to send the faction library to the sender.
     */
    public static final class FactionLibraryRequestMessage {
        public FactionLibraryRequestMessage() {
        }

        /**
         * The payload is empty, so nothing is read from the buffer.
         */
        public FactionLibraryRequestMessage(FriendlyByteBuf ignoredBuffer) {
        }

        public static void toBytes(FactionLibraryRequestMessage ignoredMessage, FriendlyByteBuf buffer) {
        }

        public static void handle(
                FactionLibraryRequestMessage ignoredMessage, Supplier<NetworkEvent.Context> context
        ) {
            context.get().enqueueWork(() -> {
                ServerPlayer sender = context.get().getSender();
                if (sender != null) {
                    NYDOCustomNpcEditorService.sendFactionLibrary(sender);
                }
            });
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Sent from server to client; carries the root tag built by the private sendFactionLibrary,
     * with revision, optional mutation result and faction list.
     */
    public static final class FactionLibraryMessage {
        private final CompoundTag snapshot;

        public FactionLibraryMessage(CompoundTag snapshot) {
            this.snapshot = safeTag(snapshot).m_6426_();
        }

        public FactionLibraryMessage(FriendlyByteBuf buffer) {
            this(safeTag(buffer.m_130260_()));
        }

        public static void toBytes(FactionLibraryMessage message, FriendlyByteBuf buffer) {
            buffer.m_130079_(message.snapshot);
        }

        public static void handle(
                FactionLibraryMessage message, Supplier<NetworkEvent.Context> context
        ) {
            context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> NYDOCustomNpcClientPackets.receiveFactionLibrary(message.snapshot)
            ));
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Sent from client to server with a faction definition tag and a revision number. Both are
     * passed unchanged to saveFaction.
     */
    public static final class FactionSaveMessage {
        private final CompoundTag definition;
        private final long expectedRevision;

        public FactionSaveMessage(CompoundTag definition, long expectedRevision) {
            this.definition = safeTag(definition).m_6426_();
            this.expectedRevision = expectedRevision;
        }

        public FactionSaveMessage(FriendlyByteBuf buffer) {
            // The tag is read before the long, matching toBytes; swapping either side would
            // misread the revision.
            this(safeTag(buffer.m_130260_()), buffer.readLong());
        }

        public static void toBytes(FactionSaveMessage message, FriendlyByteBuf buffer) {
            buffer.m_130079_(message.definition);
            buffer.writeLong(message.expectedRevision);
        }

        public static void handle(FactionSaveMessage message, Supplier<NetworkEvent.Context> context) {
            context.get().enqueueWork(() -> {
                ServerPlayer sender = context.get().getSender();
                if (sender != null) {
                    NYDOCustomNpcEditorService.saveFaction(sender, message.definition, message.expectedRevision);
                }
            });
            context.get().setPacketHandled(true);
        }
    }

    public static final class FactionDeleteMessage {
        private final String id;
        private final long expectedRevision;

        public FactionDeleteMessage(ResourceLocation id, long expectedRevision) {
            // A null id defaults to "quavivel:neutral"; the id travels as a string, up to 256
            // characters.
            this.id = id == null ? "quavivel:neutral" : id.toString();
            this.expectedRevision = expectedRevision;
        }

        /**
         * This decoder assigns fields directly instead of delegating, so the null default in the
         * other constructor does not apply here.
         */
        public FactionDeleteMessage(FriendlyByteBuf buffer) {
            this.id = buffer.m_130136_(256);
            this.expectedRevision = buffer.readLong();
        }

        public static void toBytes(FactionDeleteMessage message, FriendlyByteBuf buffer) {
            buffer.m_130072_(message.id, 256);
            buffer.writeLong(message.expectedRevision);
        }

        public static void handle(
                FactionDeleteMessage message, Supplier<NetworkEvent.Context> context
        ) {
            context.get().enqueueWork(() -> {
                ServerPlayer sender = context.get().getSender();
                if (sender != null) {
                    NYDOCustomNpcEditorService.deleteFaction(
                            sender,
                            ResourceLocation.m_135820_(message.id),
                            message.expectedRevision
                    );
                }
            });
            context.get().setPacketHandled(true);
        }
    }

    /**
     * Serializes the config with save() and sends it to one player as an OpenEditorMessage.
     */
    public static void sendOpen(
            ServerPlayer player, int entityId, BlockPos position, NYDOCustomNpcConfig config
    ) {
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new OpenEditorMessage(entityId, position, config.save()));
    }

    public static void sendSaveResult(
            ServerPlayer player, boolean success, int entityId, String messageKey
    ) {
        // A null player means nothing is sent.
        if (player == null) { return; }
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new SaveResultMessage(success, entityId, messageKey));
    }

    public static void sendDeleteResult(
            ServerPlayer player, boolean success, String messageKey
    ) {
        if (player == null) { return; }
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new DeleteNpcResultMessage(success, messageKey));
    }

    public static void sendActionResult(
            ServerPlayer player, boolean success, String messageKey
    ) {
        if (player == null) { return; }
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new EditorActionResultMessage(success, messageKey));
    }

    /**
     * Sends the library without a mutation result: HasMutationResult and MutationSuccess are
     * false, and the empty message is never written.
     */
    public static void sendFactionLibrary(ServerPlayer player, NYDOCustomNpcWorldData data) {
        sendFactionLibrary(player, data, false, false, "");
    }

    /**
     * Sends the library after a faction save or delete, flagging a result so the client can show
     * the success state and message key.
     */
    public static void sendFactionMutationResult(
            ServerPlayer player, NYDOCustomNpcWorldData data, boolean success, String messageKey
    ) {
        sendFactionLibrary(player, data, true, success, messageKey);
    }

    /**
     * Builds the root tag that both public overloads send: Revision from data, the two result
     * flags, the MutationMessage when hasResult is true, and a Factions list.
     */
    private static void sendFactionLibrary(
            ServerPlayer player, NYDOCustomNpcWorldData data, boolean hasResult, boolean success,
            String messageKey
    ) {
        CompoundTag root = new CompoundTag();
        root.m_128356_("Revision", data.revision());
        root.m_128379_("HasMutationResult", hasResult);
        root.m_128379_("MutationSuccess", success);
        // MutationMessage exists only when hasResult is true, with null turned into an empty
        // string, so the client must check HasMutationResult before reading it.
        if (hasResult) { root.m_128359_("MutationMessage", messageKey == null ? "" : messageKey); }
        ListTag list = new ListTag();
        // Each faction definition is saved into the list in the order data.factions() yields them.
        data.factions().forEach(definition -> list.add(definition.save()));
        root.m_128365_("Factions", list);
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new FactionLibraryMessage(root));
    }

    /**
     * Turns a null tag into a new empty CompoundTag so callers can use the result without a null
     * check.
     */
    private static CompoundTag safeTag(CompoundTag tag) {
        return tag == null ? new CompoundTag() : tag;
    }

    private NYDOCustomNpcNetwork() {}
}
