/*
 * Builds, serializes and validates the container menu for a ninja shop host. resolve chooses
 * between a custom shop from NYDOCustomNpcWorldData and built-in catalog offers. createMenu builds
 * the server-side Menu from that result. writeOpenData writes the same data for the client, whose
 * buffer constructor rebuilds it through read, so both must keep one field order. Menu.m_6875_
 * keeps checking that the host and the custom shop revision still match while the menu is open.
 */
package net.quavivel.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.quavivel.customnpc.NYDOCustomNpcWorldData;
import net.quavivel.entity.EntityNinjaMerchant;
import net.quavivel.init.ModMenus;
import net.quavivel.item.ItemShinobiWallet;
import net.quavivel.shop.NYDONinjaShopHost;
import net.quavivel.shop.NYDOShopDefinition;
import net.quavivel.shop.NYDOShopOffer;
import net.quavivel.shop.NYDOShopPaymentType;
import net.quavivel.shop.NinjaShopCatalog;
import net.quavivel.shop.NinjaShopType;

public final class GuiNinjaShop {

	/**
	 * Caps offers at 64 in writeOpenData, read and the Menu constructor alike, so the count
	 * written always matches the tags that follow.
	 */
	private static final int MAX_NETWORK_OFFERS = 64;

	/**
	 * walletBalance is the one non-final field; the rest are fixed when the menu opens.
	 */
	public static class Menu extends AbstractContainerMenu {
		public final int entityId;
		public final NinjaShopType shopType;
		@Nullable public final ResourceLocation customShopId;
		public final long shopRevision;
		public final String shopTitle;
		public final List<NYDOShopOffer> offers;
		public final int walletSlot;
		public long walletBalance;

		public Menu(int id, Inventory inventory, FriendlyByteBuf buffer) {
			// The buffer is decoded in the static read first because this(...) must be the first
			// statement, and the record is then spread into the main constructor.
			this(id, inventory, read(buffer));
		}

		private Menu(int id, Inventory inventory, OpenData data) {
			this(id, inventory, data.entityId(), data.shopType(), data.customShopId(),
					data.shopRevision(), data.shopTitle(), data.offers(), data.walletSlot(), data.walletBalance());
		}

		/**
		 * Built-in shop: no custom id, revision -1, title from the shop type and offers from the
		 * catalog.
		 */
		public Menu(int id, Inventory inventory, int entityId, NinjaShopType shopType, int walletSlot, long walletBalance) {
			this(id, inventory, entityId, shopType, null, -1L, shopType.title().getString(),
					builtInOffers(shopType), walletSlot, walletBalance);
		}

		public Menu(int id, Inventory inventory, int entityId, NinjaShopType shopType,
				@Nullable ResourceLocation customShopId, long shopRevision, String shopTitle,
				List<NYDOShopOffer> offers, int walletSlot, long walletBalance) {
			super(ModMenus.NINJA_SHOP.get(), id);
			this.entityId = entityId;
			this.shopType = shopType == null ? NinjaShopType.WEAPONS : shopType;
			this.customShopId = customShopId;
			// Built-in shops always get -1; custom ones clamp negatives to 0, so a revision of -5
			// becomes 0.
			this.shopRevision = customShopId == null ? -1L : Math.max(0L, shopRevision);
			this.shopTitle = shopTitle == null || shopTitle.isBlank() ? this.shopType.title().getString() : shopTitle;
			// Each offer is copied through save and load, and only the first 64 are kept.
			this.offers = offers == null ? List.of() : offers.stream().limit(MAX_NETWORK_OFFERS)
					.map(offer -> NYDOShopOffer.load(offer.save())).toList();
			this.walletSlot = walletSlot;
			// Negative balances are clamped to 0.
			this.walletBalance = Math.max(0L, walletBalance);
		}

		@Override
		public boolean m_6875_(Player player) {
			// The player must pass m_6084_ and fail m_5833_; the host is then looked up by
			// entityId in the player's level.
			if(player == null || !player.m_6084_() || player.m_5833_()) return false;
			Entity entity = player.m_9236_().m_6815_(entityId);
			// The host must be a living NYDONinjaShopHost that still reports this menu's shop type
			// and custom id, with m_20280_ no more than 64.0.
			if(!(entity instanceof LivingEntity living) || !(entity instanceof NYDONinjaShopHost host)
					|| !living.m_6084_() || host.getShopType() != shopType
					|| !Objects.equals(host.getCustomShopId(), customShopId)
					|| player.m_20280_(entity) > 64.0D) return false;
			// Built-in shops, and levels where f_46443_ is set, stop here. A server-side custom
			// shop also needs an unchanged world-data revision and an enabled definition that
			// still has offers.
			if(customShopId == null || player.m_9236_().f_46443_) return true;
			var data = NYDOCustomNpcWorldData.get(((ServerLevel)player.m_9236_()).m_7654_());
			return data.revision() == shopRevision && data.shop(customShopId)
					.filter(NYDOShopDefinition::enabled).filter(value -> !value.offers().isEmpty()).isPresent();
		}

		@Override
		public ItemStack m_7648_(Player player, int slot) { return ItemStack.f_41583_; }
	}

	public static Menu createMenu(int id, Inventory inventory, ServerPlayer player, Entity host,
			NYDONinjaShopHost dynamicHost) {
		ResolvedShop resolved = resolve(player, dynamicHost);
		ItemStack wallet = ItemShinobiWallet.findWallet(player);
		int walletSlot = ItemShinobiWallet.findWalletSlot(player, wallet);
		// Unlike writeOpenData, this reads the balance without calling ensureWallet; a wallet that
		// m_41619_ reports as empty gives 0.
		long balance = wallet.m_41619_() ? 0L : ItemShinobiWallet.getBalance(wallet);
		return new Menu(id, inventory, host.m_19879_(), dynamicHost.getShopType(), resolved.customId(),
				resolved.revision(), resolved.title(), resolved.offers(), walletSlot, balance);
	}

	/**
	 * For merchants that are both the entity and the shop host.
	 */
	public static void writeOpenData(ServerPlayer player, EntityNinjaMerchant.Base host, FriendlyByteBuf buffer) {
		writeOpenData(player, host, host, buffer);
	}

	/**
	 * Field order: entity id, shop type network id, custom flag, then id and revision when set,
	 * title of at most 96, offer count, offer tags, wallet slot, balance. read consumes them in
	 * the same order.
	 */
	public static void writeOpenData(ServerPlayer player, Entity host, NYDONinjaShopHost dynamicHost,
			FriendlyByteBuf buffer) {
		ResolvedShop resolved = resolve(player, dynamicHost);
		ItemStack wallet = ItemShinobiWallet.findWallet(player);
		int walletSlot = ItemShinobiWallet.findWalletSlot(player, wallet);
		long balance = 0L;
		if(!wallet.m_41619_()) {
			// ensureWallet runs before getBalance is read.
			ItemShinobiWallet.ensureWallet(wallet, player);
			balance = ItemShinobiWallet.getBalance(wallet);
		}
		buffer.m_130130_(host.m_19879_());
		buffer.m_130130_(dynamicHost.getShopType().networkId());
		buffer.writeBoolean(resolved.customId() != null);
		if(resolved.customId() != null) {
			buffer.m_130085_(resolved.customId());
			buffer.writeLong(resolved.revision());
		}
		buffer.m_130072_(resolved.title(), 96);
		buffer.m_130130_(Math.min(MAX_NETWORK_OFFERS, resolved.offers().size()));
		resolved.offers().stream().limit(MAX_NETWORK_OFFERS)
				.forEach(offer -> buffer.m_130079_(offer.save()));
		buffer.m_130130_(walletSlot);
		buffer.writeLong(balance);
	}

	public static boolean hasOffers(NinjaShopType shopType) {
		return !NinjaShopCatalog.offers(shopType).isEmpty();
	}

	/**
	 * Null arguments give false; built-in shops ask the catalog. A custom shop returns true when
	 * f_46443_ is set; otherwise it needs an enabled definition with offers.
	 */
	public static boolean hasOffers(Entity host, NYDONinjaShopHost dynamicHost) {
		if(host == null || dynamicHost == null) return false;
		ResourceLocation customId = dynamicHost.getCustomShopId();
		if(customId == null) return hasOffers(dynamicHost.getShopType());
		if(host.m_9236_().f_46443_) return true;
		return NYDOCustomNpcWorldData.get(((ServerLevel)host.m_9236_()).m_7654_())
				.shop(customId).filter(NYDOShopDefinition::enabled)
				.filter(definition -> !definition.offers().isEmpty()).isPresent();
	}

	/**
	 * A missing or disabled custom shop still resolves: its id string becomes the title, it has no
	 * offers and keeps the current revision, and m_6875_ then closes it.
	 */
	private static ResolvedShop resolve(ServerPlayer player, NYDONinjaShopHost host) {
		ResourceLocation customId = host.getCustomShopId();
		if(customId != null) {
			var data = NYDOCustomNpcWorldData.get(player.f_8924_);
			NYDOShopDefinition definition = data.shop(customId)
					.filter(NYDOShopDefinition::enabled).orElse(null);
			if(definition != null)
				return new ResolvedShop(customId, data.revision(), definition.displayName(), definition.offers());
			return new ResolvedShop(customId, data.revision(), customId.toString(), List.of());
		}
		return new ResolvedShop(null, -1L, host.getShopType().title().getString(), builtInOffers(host.getShopType()));
	}

	/**
	 * Catalog ids become strings, price is charged in RYO, and both extra stacks are
	 * ItemStack.f_41583_; the list returned is unmodifiable.
	 */
	private static List<NYDOShopOffer> builtInOffers(NinjaShopType shopType) {
		List<NYDOShopOffer> result = new ArrayList<>();
		for(NinjaShopCatalog.Offer offer : NinjaShopCatalog.offers(shopType))
			result.add(new NYDOShopOffer(Integer.toString(offer.id()), offer.createStack(),
					NYDOShopPaymentType.RYO, offer.price(), ItemStack.f_41583_, ItemStack.f_41583_));
		return List.copyOf(result);
	}

	private static OpenData read(FriendlyByteBuf buffer) {
		int entityId = buffer.m_130242_();
		NinjaShopType shopType = NinjaShopType.byNetworkId(buffer.m_130242_());
		ResourceLocation customId = null;
		long revision = -1L;
		if(buffer.readBoolean()) {
			customId = buffer.m_130281_();
			revision = buffer.readLong();
		}
		String title = buffer.m_130136_(96);
		// A negative count reads as 0 and anything above 64 as 64.
		int count = Math.min(MAX_NETWORK_OFFERS, Math.max(0, buffer.m_130242_()));
		List<NYDOShopOffer> offers = new ArrayList<>();
		for(int index = 0; index < count; ++index) {
			// Null tags are skipped, and an IllegalArgumentException from load drops only that
			// offer, so the list may be shorter than count.
			CompoundTag offer = buffer.m_130260_();
			try {
				if(offer != null) offers.add(NYDOShopOffer.load(offer));
			} catch(IllegalArgumentException ignored) {}
		}
		int walletSlot = buffer.m_130242_();
		long walletBalance = buffer.readLong();
		return new OpenData(entityId, shopType, customId, revision, title, List.copyOf(offers),
				walletSlot, walletBalance);
	}

	private GuiNinjaShop() {}

	private record ResolvedShop(@Nullable ResourceLocation customId, long revision, String title,
			List<NYDOShopOffer> offers) {}

	private record OpenData(int entityId, NinjaShopType shopType, @Nullable ResourceLocation customShopId,
			long shopRevision, String shopTitle, List<NYDOShopOffer> offers, int walletSlot,
			long walletBalance) {}
}
