/*
 * Carries the admin content editor traffic between client and server for missions, dialogues and
 * NPC interaction bindings. A RequestMessage makes the server check edit permission and reply with
 * one or more SnapshotMessage pages of the world data. SaveMessage and DeleteMessage carry the
 * revision the client expects. If it differs, the server sends a stale-revision result and a fresh
 * snapshot; otherwise it validates, changes the world data, and replies with a ResultMessage
 * followed by a new snapshot. On the client, snapshots are merged into NYDOContentAdminClientData
 * and the open editor screens are refreshed, while results go to chat and to the current screen.
 */
package net.quavivel.customnpc;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.NYDOContentAdminClientData;
import net.quavivel.client.gui.NYDOContentSaveResultReceiver;
import net.quavivel.client.gui.NYDOContentStudioScreen;
import net.quavivel.client.gui.NYDONpcBindingEditorScreen;
import net.quavivel.dialogue.NYDODialogueDefinition;
import net.quavivel.dialogue.NYDONpcInteractionBinding;
import net.quavivel.mission.NYDOMissionDefinition;
import net.quavivel.mission.NYDOMissionSource;
import net.quavivel.mission.NYDOMissionsAdminService;
import net.quavivel.network.QuavivelNetwork;

public final class NYDOContentAdminNetwork {
    /**
     * Full mission and dialogue definitions go 24 per page. Bindings, factions and NPC targets go
     * 64 per page.
     */
    private static final int DEFINITION_PAGE = 24;
    private static final int LIGHTWEIGHT_PAGE = 64;

    public enum Kind { MISSION, DIALOGUE, BINDING }

    private NYDOContentAdminNetwork() {}

    /**
     * Permission is checked here, so every caller that requests a snapshot gets nothing when the
     * player cannot edit. Each page carries a slice of all five lists. A list that runs out before
     * the others sends an empty ListTag on the remaining pages.
     */
    private static void sendSnapshot(ServerPlayer player) {
        if (player == null || !NYDOCustomNpcPermissions.canEdit(player)) return;
        var data = NYDOCustomNpcWorldData.get(player.f_8924_);
        var missions = data.missions();
        var dialogues = data.dialogues();
        var bindings = data.interactionBindings();
        var factions = data.factions();
        var targets = NYDOMissionsAdminService.npcTargets(player);
        // The page total is the largest page count of the five lists. For example, 30 missions
        // need 2 pages of 24 and 100 bindings need 2 pages of 64, giving pages = 2. Page 1 then
        // holds missions 24 to 29 and bindings 64 to 99.
        int pages = Math.max(1, Math.max(pageCount(missions.size(), DEFINITION_PAGE),
                Math.max(pageCount(dialogues.size(), DEFINITION_PAGE),
                Math.max(pageCount(bindings.size(), LIGHTWEIGHT_PAGE),
                Math.max(pageCount(factions.size(), LIGHTWEIGHT_PAGE),
                pageCount(targets.size(), LIGHTWEIGHT_PAGE))))));
        for (int page = 0; page < pages; page++) {
            CompoundTag root = new CompoundTag();
            root.m_128379_("Paged", true);
            root.m_128405_("Page", page);
            root.m_128405_("Pages", pages);
            // Every page carries the revision that Save and Delete later compare against
            // data.revision().
            root.m_128356_("Revision", data.revision());
            ListTag missionPage = new ListTag();
            slice(missions, page, DEFINITION_PAGE).forEach(m -> missionPage.add(m.save()));
            root.m_128365_("Missions", missionPage);
            ListTag dialoguePage = new ListTag();
            slice(dialogues, page, DEFINITION_PAGE).forEach(d -> dialoguePage.add(d.save()));
            root.m_128365_("Dialogues", dialoguePage);
            ListTag bindingPage = new ListTag();
            slice(bindings, page, LIGHTWEIGHT_PAGE).forEach(b -> bindingPage.add(b.save()));
            root.m_128365_("Bindings", bindingPage);
            ListTag factionPage = new ListTag();
            slice(factions, page, LIGHTWEIGHT_PAGE).forEach(f -> factionPage.add(f.save()));
            root.m_128365_("Factions", factionPage);
            ListTag targetPage = new ListTag();
            // Targets are written field by field here: id and dimension as strings, and the
            // position as three ints.
            slice(targets, page, LIGHTWEIGHT_PAGE).forEach(t -> {
                CompoundTag tag = new CompoundTag();
                tag.m_128359_("Id", t.id().toString());
                tag.m_128359_("Name", t.name());
                tag.m_128359_("Dimension", t.dimension().toString());
                tag.m_128405_("X", t.position().m_123341_());
                tag.m_128405_("Y", t.position().m_123342_());
                tag.m_128405_("Z", t.position().m_123343_());
                targetPage.add(tag);
            });
            root.m_128365_("Targets", targetPage);
            // Each page goes out as its own packet, and only to the requesting player.
            QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                    new SnapshotMessage(root));
        }
    }

    /**
     * Ceiling division with a floor of 1. A size of 0 gives 1, 24 gives 1, and 25 gives 2 when
     * pageSize is 24.
     */
    private static int pageCount(int size, int pageSize) {
        return Math.max(1, (size + pageSize - 1) / pageSize);
    }

    /**
     * Both bounds are clamped to the list size, so a page past the end returns an empty subList
     * instead of throwing. For example, with size 10, page 1 and pageSize 24, from = min(10, 24) =
     * 10 and to = 10, which gives an empty result.
     */
    private static <T> List<T> slice(List<T> values, int page, int pageSize) {
        int from = Math.min(values.size(), page * pageSize);
        int to = Math.min(values.size(), from + pageSize);
        return values.subList(from, to);
    }

    /**
     * Results are sent only to a non-null player.
     */
    private static void sendResult(ServerPlayer player, boolean success, String key) {
        if (player == null) return;
        QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                new ResultMessage(success, key));
    }

    /**
     * The request has no payload; receiving it is enough to send the sender a snapshot.
     */
    public static final class RequestMessage {
        public RequestMessage() {}
        public RequestMessage(FriendlyByteBuf ignored) {}
        public static void toBytes(RequestMessage ignored, FriendlyByteBuf buffer) {}
        public static void handle(RequestMessage ignored, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            // A null sender is handled inside sendSnapshot, which returns without sending.
            context.enqueueWork(() -> sendSnapshot(context.getSender()));
            context.setPacketHandled(true);
        }
    }

    public static final class SnapshotMessage {
        private final CompoundTag snapshot;
        public SnapshotMessage(CompoundTag snapshot) {
            // A null tag becomes an empty one, so toBytes always has a tag to write.
            this.snapshot = snapshot == null ? new CompoundTag() : snapshot.m_6426_();
        }
        public SnapshotMessage(FriendlyByteBuf buffer) {
            this(buffer.m_130260_());
        }
        public static void toBytes(SnapshotMessage message, FriendlyByteBuf buffer) {
            buffer.m_130079_(message.snapshot);
        }
        public static void handle(SnapshotMessage message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            // Runs only on the client dist. Both editor screens are refreshed only when merge
            // returns true.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> {
                        if (NYDOContentAdminClientData.merge(message.snapshot)) {
                            NYDOContentStudioScreen.refreshCurrent();
                            NYDONpcBindingEditorScreen.refreshCurrent();
                        }
                    }));
            context.setPacketHandled(true);
        }
    }

    public static final class SaveMessage {
        private final Kind kind;
        private final CompoundTag value;
        private final long expectedRevision;

        public SaveMessage(Kind kind, CompoundTag value, long expectedRevision) {
            // A null kind falls back to DIALOGUE and a null value to an empty tag.
            this.kind = kind == null ? Kind.DIALOGUE : kind;
            this.value = value == null ? new CompoundTag() : value.m_6426_();
            this.expectedRevision = expectedRevision;
        }

        public SaveMessage(FriendlyByteBuf buffer) {
            // Reads the enum, the tag and the long in the same order toBytes writes them.
            this(buffer.m_130066_(Kind.class), buffer.m_130260_(), buffer.readLong());
        }

        public static void toBytes(SaveMessage message, FriendlyByteBuf buffer) {
            buffer.m_130068_(message.kind);
            buffer.m_130079_(message.value);
            buffer.writeLong(message.expectedRevision);
        }

        public static void handle(SaveMessage message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null || !NYDOCustomNpcPermissions.canEdit(player)) return;
                try {
                    var data = NYDOCustomNpcWorldData.get(player.f_8924_);
                    // A revision mismatch means the data changed after the client's snapshot. The
                    // save is rejected and the current snapshot is sent so the client can resync.
                    if (message.expectedRevision != data.revision()) {
                        sendResult(player, false, "gui.quavivel.nydo_content.error.stale_revision");
                        sendSnapshot(player);
                        return;
                    }
                    // An empty string means no error; each branch below sets a translation key
                    // only when it fails.
                    String error = "";
                    switch (message.kind) {
                        case MISSION -> {
                            var mission = NYDOMissionDefinition.load(message.value);
                            // Only missions whose source is ADMIN are accepted through this path.
                            if (mission.source() != NYDOMissionSource.ADMIN) error = "gui.quavivel.nydo_content.error.invalid_mission";
                            else {
                                error = NYDOContentIntegrity.validateMission(data, mission);
                                if ("".equals(error)) data.putMission(mission);
                            }
                        }
                        case DIALOGUE -> {
                            var dialogue = NYDODialogueDefinition.load(message.value);
                            error = NYDOContentIntegrity.validateDialogue(data, dialogue);
                            if ("".equals(error)) data.putDialogue(dialogue);
                        }
                        case BINDING -> {
                            var raw = NYDONpcInteractionBinding.load(message.value);
                            var start = raw.startDialogue();
                            // A binding without a start dialogue removes the binding for that NPC.
                            // The error stays empty, so the player is told it saved.
                            if (start == null) data.removeInteractionBinding(raw.npcIdentity());
                            else if (start != null && data.dialogue(start).isEmpty()) error = "gui.quavivel.nydo_content.error.missing_dialogue";
                            else data.putInteractionBinding(new NYDONpcInteractionBinding(raw.npcIdentity(), raw.startDialogue()));
                        }
                    }
                    // After a validation failure no snapshot is resent, unlike after a stale
                    // revision.
                    if (!"".equals(error)) {
                        sendResult(player, false, error);
                        return;
                    }
                    sendResult(player, true, "gui.quavivel.nydo_content.saved");
                    sendSnapshot(player);
                } catch (IllegalArgumentException | IllegalStateException ignored) {
                    sendResult(player, false, "gui.quavivel.nydo_content.error.invalid_data");
                }
            });
            context.setPacketHandled(true);
        }
    }

    public static final class DeleteMessage {
        private final Kind kind;
        private final ResourceLocation id;
        private final long expectedRevision;
        public DeleteMessage(Kind kind, ResourceLocation id, long expectedRevision) {
            // A null kind falls back to DIALOGUE. A null id is kept, and the handler later drops
            // such a request.
            this.kind = kind == null ? Kind.DIALOGUE : kind;
            this.id = id;
            this.expectedRevision = expectedRevision;
        }
        public DeleteMessage(FriendlyByteBuf buffer) {
            this(buffer.m_130066_(Kind.class), buffer.m_130281_(), buffer.readLong());
        }
        public static void toBytes(DeleteMessage message, FriendlyByteBuf buffer) {
            buffer.m_130068_(message.kind);
            buffer.m_130085_(message.id);
            buffer.writeLong(message.expectedRevision);
        }
        public static void handle(DeleteMessage message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // A missing id, a missing sender or no edit permission ends the handler silently,
                // with no result sent.
                if (player == null || message.id == null || !NYDOCustomNpcPermissions.canEdit(player)) return;
                var data = NYDOCustomNpcWorldData.get(player.f_8924_);
                if (message.expectedRevision != data.revision()) {
                    sendResult(player, false, "gui.quavivel.nydo_content.error.stale_revision");
                    sendSnapshot(player);
                    return;
                }
                boolean deleted = false;
                switch (message.kind) {
                    case MISSION -> {
                        // A mission still referenced elsewhere is not removed. The rejection is
                        // sent without a follow-up snapshot.
                        if (NYDOContentIntegrity.missionIsReferenced(data, message.id)) {
                            sendResult(player, false, "gui.quavivel.nydo_content.error.mission_referenced");
                            return;
                        }
                        deleted = data.removeMission(message.id);
                    }
                    case DIALOGUE -> {
                        if (NYDOContentIntegrity.dialogueIsReferenced(data, message.id)) {
                            sendResult(player, false, "gui.quavivel.nydo_content.error.dialogue_referenced");
                            return;
                        }
                        deleted = data.removeDialogue(message.id);
                    }
                    // For bindings, the id is passed directly to removeInteractionBinding, with no
                    // reference check.
                    case BINDING -> deleted = data.removeInteractionBinding(message.id);
                }
                // A false return from the remove call is reported as not_found, and a snapshot
                // follows either way.
                sendResult(player, deleted, deleted ? "gui.quavivel.nydo_content.deleted" :
                        "gui.quavivel.nydo_content.error.not_found");
                sendSnapshot(player);
            });
            context.setPacketHandled(true);
        }
    }

    public static final class ResultMessage {
        private final boolean success;
        private final String translationKey;
        public ResultMessage(boolean success, String translationKey) {
            this.success = success;
            // A null or blank key is replaced with invalid_data, so the client always has a key to
            // display.
            this.translationKey = translationKey == null || translationKey.isBlank() ?
                    "gui.quavivel.nydo_content.error.invalid_data" : translationKey;
        }
        /**
         * Reads the key with the same 160 limit that toBytes uses when writing it.
         */
        public ResultMessage(FriendlyByteBuf buffer) { this(buffer.readBoolean(), buffer.m_130136_(160)); }
        public static void toBytes(ResultMessage message, FriendlyByteBuf buffer) {
            buffer.writeBoolean(message.success);
            buffer.m_130072_(message.translationKey, 160);
        }
        public static void handle(ResultMessage message, Supplier<NetworkEvent.Context> supplier) {
            var context = supplier.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                    () -> {
                        // The key is shown as a translatable chat message only when a local player
                        // exists. It is then forwarded to the open screen if that screen
                        // implements NYDOContentSaveResultReceiver.
                        var minecraft = Minecraft.m_91087_();
                        if (minecraft.f_91074_ != null) minecraft.f_91074_.m_5661_(
                                Component.m_237115_(message.translationKey), false);
                        Screen screen = minecraft.f_91080_;
                        if (screen instanceof NYDOContentSaveResultReceiver receiver) {
                            receiver.onNYDOContentSaveResult(message.success, message.translationKey);
                        }
                    }));
            context.setPacketHandled(true);
        }
    }
}
