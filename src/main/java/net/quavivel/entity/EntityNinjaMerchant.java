package net.quavivel.entity;

import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;
import net.quavivel.gui.GuiNinjaShop;
import net.quavivel.shop.NYDONinjaShopHost;

/**
 * Ninjas who sell: right-clicked by a player they open their shop, and while a customer is
 * browsing they stop fighting.
 */
public class EntityNinjaMerchant {
	private EntityNinjaMerchant() {
	}

	/** How rare a merchant's wares are. */
	public enum TradeLevel {
		COMMON, UNCOMMON, RARE
	}

	public abstract static class Base extends EntityNinjaMob.Base implements NYDONinjaShopHost {
		@Nullable
		private Player customer;

		protected Base(EntityType<? extends Base> type, Level level, int ninjaLevel, double maxChakra) {
			super(type, level, ninjaLevel, maxChakra);
		}

		/** The offers of each trade level. */
		public abstract Map<TradeLevel, MerchantOffers> getTrades();

		/** True while a player has this merchant's shop open. */
		public boolean isTrading() {
			if (this.customer != null && (!this.customer.m_6084_() || !(this.customer.f_36096_ instanceof GuiNinjaShop.Menu))) {
				this.customer = null;
			}
			return this.customer != null;
		}

		@Override
		protected InteractionResult m_6071_(Player player, InteractionHand hand) {
			if (this.m_5448_() == player || this.isTrading()) {
				return InteractionResult.PASS;
			}
			if (player instanceof ServerPlayer serverPlayer) {
				this.customer = player;
				this.m_21573_().m_26573_();
				NetworkHooks.openScreen(serverPlayer,
						new SimpleMenuProvider((id, inventory, p) -> GuiNinjaShop.createMenu(id, inventory, serverPlayer, this, this),
								Component.m_237113_(this.getShopType().title().getString())),
						buffer -> GuiNinjaShop.writeOpenData(serverPlayer, this, buffer));
			}
			return InteractionResult.m_19078_(this.m_9236_().m_5776_());
		}
	}
}
