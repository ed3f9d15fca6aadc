/*
 * Carries the shop-catalogue messages between client and server. A request asks for the catalogue,
 * save and delete messages propose changes, and snapshot messages carry the catalogue back. Each
 * server handler queues its work with enqueueWork and replies through sendSnapshot, which answers
 * only players who pass canEdit. A change is refused when the client's expected revision differs
 * from the world data's current revision. Snapshots are split into pages of PAGE_SIZE shops, and
 * each page repeats the revision and the outcome of the change that triggered it. On the client,
 * each page goes to NYDOShopClientData.merge before the open editor or library screen is told.
 */
package net.quavivel.shop;

import java.util.HashSet;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.client.NYDOShopClientData;
import net.quavivel.client.gui.NYDOShopEditorScreen;
import net.quavivel.client.gui.NYDOShopLibraryScreen;
import net.quavivel.customnpc.NYDOCustomNpcPermissions;
import net.quavivel.customnpc.NYDOCustomNpcPlacementData;
import net.quavivel.customnpc.NYDOCustomNpcWorldData;
import net.quavivel.entity.EntityNYDOCustomNpc;
import net.quavivel.network.QuavivelNetwork;

/** Serves and mutates the custom shop catalogue with optimistic revision checks. */
public final class NYDOShopAdminNetwork {
    /**
     * Has no payload. The server answers with a snapshot that reports no change and an empty
     * message key, so a screen can send it whenever it needs the current catalogue.
     */
    public static final class RequestMessage {
        public RequestMessage() {}
        public RequestMessage(FriendlyByteBuf ignored) {}
        public static void toBytes(RequestMessage ignored, FriendlyByteBuf buffer) {}
        public static void handle(RequestMessage ignored, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> sendSnapshot(context.getSender(), false, false, ""));
            context.setPacketHandled(true);
        }
    }

    /**
     * Sent from server to client, one per catalogue page. A null tag is replaced by an empty one.
     */
    public static final class SnapshotMessage {
        private final CompoundTag snapshot;
        public SnapshotMessage(CompoundTag snapshot) {
            this.snapshot = snapshot == null ? new CompoundTag() : snapshot.m_6426_();
        }
        public SnapshotMessage(FriendlyByteBuf buffer) { this(buffer.m_130260_()); }
        public static void toBytes(SnapshotMessage message, FriendlyByteBuf buffer) { buffer.m_130079_(message.snapshot); }
        public static void handle(SnapshotMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
                // The boolean from NYDOShopClientData.merge gates the UI work: while it returns
                // false, no chat message is shown and neither screen is touched.
                if (!NYDOShopClientData.merge(message.snapshot)) return;
                Minecraft minecraft = Minecraft.m_91087_();
                // A page that reports a change shows its message key translated in chat, then
                // hands the success flag to an open editor screen and stops. The library screen is
                // therefore refreshed only when no editor is open or the page reports no change.
                if (message.snapshot.m_128471_("HasMutationResult")) {
                    String key = message.snapshot.m_128461_("MutationMessage");
                    if (minecraft.f_91074_ != null && !key.isBlank()) minecraft.f_91074_.m_5661_(Component.m_237115_(key), false);
                    if (minecraft.f_91080_ instanceof NYDOShopEditorScreen editor) {
                        editor.handleMutationResult(message.snapshot.m_128471_("MutationSuccess"));
                        return;
                    }
                }
                if (minecraft.f_91080_ instanceof NYDOShopLibraryScreen library) {
                    library.refreshFromServer();
                }
            }));
            context.setPacketHandled(true);
        }
    }

    /**
     * Sent from client to server to create or replace one shop. expectedRevision is the revision
     * the client last saw.
     */
    public static final class SaveMessage {
        private final CompoundTag definition;
        private final long expectedRevision;
        public SaveMessage(CompoundTag definition, long expectedRevision) {
            this.definition = definition == null ? new CompoundTag() : definition.m_6426_();
            this.expectedRevision = expectedRevision;
        }
        /**
         * Reads the tag and then the long, in the same order toBytes writes them. Changing one
         * without the other breaks decoding.
         */
        public SaveMessage(FriendlyByteBuf buffer) { this(buffer.m_130260_(), buffer.readLong()); }
        public static void toBytes(SaveMessage message, FriendlyByteBuf buffer) {
            buffer.m_130079_(message.definition);
            buffer.writeLong(message.expectedRevision);
        }
        public static void handle(SaveMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // A non-editor or a missing sender gets no reply at all.
                if (!canEdit(player)) return;
                NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(player.f_8924_);
                // Optimistic check: if the catalogue's revision changed since the client's
                // snapshot, nothing is saved. The stale error arrives with fresh snapshots that
                // carry the current revision.
                if (data.revision() != message.expectedRevision) {
                    sendSnapshot(player, true, false, "gui.quavivel.nydo_shop.error.stale");
                    return;
                }
                try {
                    // load and the offer constructor throw IllegalArgumentException on a bad id,
                    // or on an offer without a result or payment stack. Those exceptions land in
                    // the catch below as an invalid save.
                    NYDOShopDefinition shop = NYDOShopDefinition.load(message.definition);
                    // Only shops in the quavivel namespace may be saved.
                    if (!"quavivel".equals(shop.id().m_135827_())) {
                        sendSnapshot(player, true, false, "gui.quavivel.nydo_shop.error.namespace");
                        return;
                    }
                    // The raw list is counted to tell whether load dropped anything. load reads at
                    // most MAX_OFFERS entries, skips offers that fail to load and keeps only the
                    // first offer for each sanitized id.
                    ListTag rawOffers = message.definition.m_128437_("Offers", 10);
                    HashSet<String> rawOfferIds = new HashSet<>();
                    boolean duplicateOfferId = shop.offers().stream().anyMatch(offer -> !rawOfferIds.add(offer.id()));
                    // Refusing any count mismatch turns silent drops into an error. For example,
                    // raw ids "Iron Sword" and "iron_sword" both sanitize to "iron_sword", so two
                    // raw offers yield one loaded offer and the save is refused. A list of 19
                    // offers is refused by the first test.
                    if (rawOffers.size() > NYDOShopDefinition.MAX_OFFERS || rawOffers.size() != shop.offers().size() || duplicateOfferId) {
                        sendSnapshot(player, true, false, "gui.quavivel.nydo_shop.error.invalid");
                        return;
                    }
                    // Reached only after every check passes, and the reply carries the saved key
                    // as a success.
                    data.putShop(shop);
                    sendSnapshot(player, true, true, "gui.quavivel.nydo_shop.saved");
                } catch (IllegalArgumentException | IllegalStateException ignored) {
                    sendSnapshot(player, true, false, "gui.quavivel.nydo_shop.error.invalid");
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Sent from client to server to remove one shop, guarded by the same revision check as saving.
     */
    public static final class DeleteMessage {
        private final ResourceLocation id;
        private final long expectedRevision;
        public DeleteMessage(ResourceLocation id, long expectedRevision) {
            this.id = id;
            this.expectedRevision = expectedRevision;
        }
        /**
         * Reads the id and then the long, matching the order in toBytes.
         */
        public DeleteMessage(FriendlyByteBuf buffer) { this(buffer.m_130281_(), buffer.readLong()); }
        public static void toBytes(DeleteMessage message, FriendlyByteBuf buffer) {
            buffer.m_130085_(message.id);
            buffer.writeLong(message.expectedRevision);
        }
        public static void handle(DeleteMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // A null id is dropped without any reply.
                if (!canEdit(player) || message.id == null) return;
                NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(player.f_8924_);
                if (data.revision() != message.expectedRevision) {
                    sendSnapshot(player, true, false, "gui.quavivel.nydo_shop.error.stale");
                    return;
                }
                // A shop is kept while anything points at it: a reference in the world data, a use
                // in the NPC placement data, or a loaded custom NPC whose config names it. The
                // entity scan runs last and only when both stored lookups find nothing, because ||
                // stops at the first hit.
                if (data.shopIsReferenced(message.id) || NYDOCustomNpcPlacementData.get(player.f_8924_).usesShop(message.id)
                        || loadedNpcUsesShop(player, message.id)) {
                    sendSnapshot(player, true, false, "gui.quavivel.nydo_shop.error.referenced");
                    return;
                }
                // The result of removeShop separates a real deletion from an id that was not in
                // the catalogue, which is reported as not found.
                boolean deleted = data.removeShop(message.id);
                sendSnapshot(player, true, deleted, deleted ? "gui.quavivel.nydo_shop.deleted" : "gui.quavivel.nydo_shop.error.not_found");
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Number of shops per snapshot page.
     */
    private static final int PAGE_SIZE = 12;
    /** Reuses the custom NPC edit permission. */
    private static boolean canEdit(ServerPlayer player) { return player != null && NYDOCustomNpcPermissions.canEdit(player); }

    /**
     * Walks every entity in every level the server returns, so its cost grows with the number of
     * loaded entities.
     */
    private static boolean loadedNpcUsesShop(ServerPlayer player, ResourceLocation id) {
        for (ServerLevel level : player.f_8924_.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof EntityNYDOCustomNpc npc && id.equals(npc.getNpcConfig().customShopId())) return true;
            }
        }
        return false;
    }

    /**
     * hasMutation and success are written into every page. message is the translation key the
     * client shows, and an empty string shows nothing.
     */
    private static void sendSnapshot(ServerPlayer player, boolean hasMutation, boolean success, String message) {
        // Checked here because RequestMessage calls this method without its own permission check.
        if (!canEdit(player)) return;
        NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(player.f_8924_);
        List<NYDOShopDefinition> shops = data.shops();
        // Ceiling division with at least one page: 0 shops give 1 empty page, so the client still
        // learns the revision. 12 shops give 1 page and 25 give 3.
        int pages = Math.max(1, (shops.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        for (int page = 0; page < pages; page++) {
            CompoundTag tag = new CompoundTag();
            tag.m_128405_("Page", page);
            tag.m_128405_("Pages", pages);
            tag.m_128356_("Revision", data.revision());
            tag.m_128379_("HasMutationResult", hasMutation);
            tag.m_128379_("MutationSuccess", success);
            tag.m_128359_("MutationMessage", message == null ? "" : message);
            ListTag list = new ListTag();
            // Page p holds shops from p*12 up to, but not including, min(size, p*12+12). With 25
            // shops, page 2 holds only index 24.
            int start = page * PAGE_SIZE;
            int end = Math.min(shops.size(), start + PAGE_SIZE);
            for (int index = start; index < end; index++) list.add(shops.get(index).save());
            tag.m_128365_("Shops", list);
            // Each page goes to this one player as its own packet.
            QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new SnapshotMessage(tag));
        }
    }

    private NYDOShopAdminNetwork() {}
}
