/*
 * Carries a client's request to buy one shop offer and lets the server re-check it before any
 * payment. The message holds only the shop entity id, the shop type id, an optional custom shop id
 * with its revision, and an offer id. On the server thread, purchase checks the request against
 * the player's open shop menu and the live entity. It then rebuilds the offer from server data,
 * either custom world data or the built-in catalog, and requires it to match an offer the menu
 * listed. Finally it passes the offer to NYDOShopTransactions and turns the outcome into a
 * message, a sound and, for ryo, a wallet resync.
 */
package net.quavivel.network;

import java.util.Objects;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.quavivel.customnpc.NYDOCustomNpcWorldData;
import net.quavivel.gui.GuiNinjaShop;
import net.quavivel.item.ItemShinobiWallet;
import net.quavivel.shop.NYDONinjaShopHost;
import net.quavivel.shop.NYDOShopDefinition;
import net.quavivel.shop.NYDOShopOffer;
import net.quavivel.shop.NYDOShopPaymentType;
import net.quavivel.shop.NYDOShopTransactions;
import net.quavivel.shop.NinjaShopCatalog;
import net.quavivel.shop.NinjaShopType;

/** Server-authoritative purchase request. The client never chooses an item, price, or payment shortcut. */
public final class NinjaShopPurchaseMessage {

    private final int entityId;
    private final int shopTypeId;
    private final ResourceLocation customShopId;
    private final long shopRevision;
    private final String offerId;

    public NinjaShopPurchaseMessage(int entityId, int shopTypeId,
            ResourceLocation customShopId, long shopRevision, String offerId) {
        this.entityId = entityId;
        this.shopTypeId = shopTypeId;
        this.customShopId = customShopId;
        // Built-in shops carry no revision, so -1 is stored whatever the caller passes; a
        // custom-shop purchase must later match both the menu's revision and the world data
        // revision.
        this.shopRevision = customShopId == null ? -1L : shopRevision;
        // A null offer id becomes an empty string so toBytes always has a string to write.
        this.offerId = offerId == null ? "" : offerId;
    }

    /**
     * Reads in the order toBytes writes: two var-ints, a presence flag with the custom id only
     * when set, a long, then the offer id capped at 48 characters.
     */
    public NinjaShopPurchaseMessage(FriendlyByteBuf buf) {
        this.entityId = buf.m_130242_();
        this.shopTypeId = buf.m_130242_();
        this.customShopId = buf.readBoolean() ? buf.m_130281_() : null;
        this.shopRevision = buf.readLong();
        this.offerId = buf.m_130136_(48);
    }

    public static void toBytes(NinjaShopPurchaseMessage message, FriendlyByteBuf buf) {
        buf.m_130130_(message.entityId);
        buf.m_130130_(message.shopTypeId);
        buf.writeBoolean(message.customShopId != null);
        if (message.customShopId != null) buf.m_130085_(message.customShopId);
        buf.writeLong(message.shopRevision);
        buf.m_130072_(message.offerId, 48);
    }

    public static void handle(NinjaShopPurchaseMessage message,
            Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The sender may be null here; purchase checks for that on the main thread before touching
        // any world state.
        context.enqueueWork(() -> purchase(context.getSender(), message));
        context.setPacketHandled(true);
    }

    private static void purchase(ServerPlayer player, NinjaShopPurchaseMessage message) {
        if (player == null || player.m_5833_()) return;
        NinjaShopType requestedType = NinjaShopType.byNetworkId(message.shopTypeId);
        Entity entity = player.m_9236_().m_6815_(message.entityId);
        // Each check makes the request agree with server state: a living shop host entity, an open
        // shop menu for the same entity, type, custom id and revision, a host still holding that
        // type and custom id, and a squared distance of at most 64.0, which is 8 blocks.
        if (!(entity instanceof LivingEntity shopEntity)
                || !(entity instanceof NYDONinjaShopHost host)
                || !(player.f_36096_ instanceof GuiNinjaShop.Menu menu)
                || !shopEntity.m_6084_() || menu.entityId != message.entityId
                || menu.shopType != requestedType || host.getShopType() != requestedType
                || !Objects.equals(menu.customShopId, message.customShopId)
                || !Objects.equals(host.getCustomShopId(), message.customShopId)
                || menu.shopRevision != message.shopRevision
                || player.m_20280_(shopEntity) > 64.0D) {
            fail(player, "chattext.shop.invalid");
            return;
        }

        NYDOShopOffer offer;
        String ledger;
        if (message.customShopId != null) {
            NYDOCustomNpcWorldData data = NYDOCustomNpcWorldData.get(player.f_8924_);
            // The menu check only shows that the menu and the message agree; this compares against
            // the current world data, so an edit made after the menu opened gets the
            // stale-purchase message instead.
            if (data.revision() != message.shopRevision) {
                fail(player, "gui.quavivel.nydo_shop.error.stale_purchase");
                return;
            }
            // A missing or disabled shop, or an unknown offer id, leaves offer null, and that is
            // rejected below.
            NYDOShopDefinition shop = data.shop(message.customShopId)
                    .filter(NYDOShopDefinition::enabled).orElse(null);
            offer = shop == null ? null : shop.offer(message.offerId).orElse(null);
            ledger = "shop:" + message.customShopId;
        } else {
            int id;
            // Built-in offers are keyed by an integer kept as text: "3" looks up index 3, and
            // "abc" becomes -1.
            try { id = Integer.parseInt(message.offerId); }
            catch (NumberFormatException exception) { id = -1; }
            NinjaShopCatalog.Offer source = NinjaShopCatalog.get(requestedType, id);
            offer = source == null ? null : new NYDOShopOffer(message.offerId, source.createStack(),
                    NYDOShopPaymentType.RYO, source.price(), ItemStack.f_41583_, ItemStack.f_41583_);
            ledger = "shop:" + requestedType.id();
        }
        // The rebuilt offer must equal a listed offer by id and saved form, so a price or item
        // change since the menu opened fails instead of charging a different amount.
        if (offer == null || menu.offers.stream().noneMatch(value -> value.id().equals(offer.id())
                && value.save().equals(offer.save()))) {
            fail(player, "chattext.shop.invalid");
            return;
        }

        NYDOShopTransactions.Outcome outcome = NYDOShopTransactions.purchase(player, offer, ledger);
        switch (outcome.result()) {
            case NO_WALLET -> fail(player, "chattext.shop.no_wallet");
            // Shows the price that was asked for and resyncs the wallet so the client's balance
            // matches the server's.
            case INSUFFICIENT_RYO -> {
                player.m_5661_(Component.m_237110_("chattext.shop.no_funds",
                        ItemShinobiWallet.formatRyo(offer.ryoPrice())), true);
                playNo(player);
                syncWallet(player);
            }
            case MISSING_ITEMS -> fail(player, "gui.quavivel.nydo_shop.missing_items");
            case INVALID -> fail(player, "chattext.shop.invalid");
            case SUCCESS -> {
                // Only ryo purchases change the wallet, so only they send a wallet snapshot.
                if (offer.paymentType() == NYDOShopPaymentType.RYO) {
                    player.m_5661_(Component.m_237110_("chattext.shop.bought",
                            outcome.delivered().m_41786_(),
                            ItemShinobiWallet.formatRyo(outcome.paidRyo())), true);
                    syncWallet(player);
                } else {
                    player.m_5661_(Component.m_237110_("chattext.shop.traded",
                            outcome.delivered().m_41786_()), true);
                }
                shopEntity.m_5496_(SoundEvents.f_12509_, 1f, 1f);
            }
        }
    }

    /**
     * Sends the wallet stack and its slot to this player only; if no slot is found (negative),
     * nothing is sent.
     */
    private static void syncWallet(ServerPlayer player) {
        ItemStack wallet = ItemShinobiWallet.findWallet(player);
        int slot = ItemShinobiWallet.findWalletSlot(player, wallet);
        if (slot >= 0) {
            QuavivelNetwork.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player),
                    WalletSnapshotMessage.of(slot, wallet));
        }
    }

    private static void fail(ServerPlayer player, String key) {
        player.m_5661_(Component.m_237115_(key), true);
        playNo(player);
    }

    /**
     * The null first argument excludes no player, so the buyer also hears the refusal sound.
     */
    private static void playNo(ServerPlayer player) {
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12507_,
                SoundSource.NEUTRAL, 0.8f, 1f);
    }
}
