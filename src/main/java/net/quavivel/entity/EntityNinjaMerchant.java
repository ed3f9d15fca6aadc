/*
 * Lets ninja mobs run a shop. A right-click from a server player who is not the mob's target opens
 * the shop screen and records that player as the customer. Each time isTrading is called, it
 * checks that the customer is still alive with the shop menu open and forgets them otherwise, so
 * closing the screen ends the trade. Two goals read that state: one holds the merchant still, and
 * the other turns its head toward the customer.
 */
package net.quavivel.entity;

import java.util.EnumSet;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.goal.Goal;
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

		@Nullable
		public Player getCustomer() {
			return this.isTrading() ? this.customer : null;
		}

		/** True while a player has this merchant's shop open. */
		public boolean isTrading() {
			// A dead customer, or one whose open menu is no longer the shop menu, is cleared here.
			if (this.customer != null && (!this.customer.m_6084_() || !(this.customer.f_36096_ instanceof GuiNinjaShop.Menu))) {
				this.customer = null;
			}
			return this.customer != null;
		}

		@Override
		protected InteractionResult m_6071_(Player player, InteractionHand hand) {
			// The mob's own target cannot shop, and the shop serves one customer at a time.
			if (this.m_5448_() == player || this.isTrading()) {
				return InteractionResult.PASS;
			}
			if (player instanceof ServerPlayer serverPlayer) {
				this.customer = player;
				// Stops walking so the merchant stays in place while the screen opens.
				this.m_21573_().m_26573_();
				NetworkHooks.openScreen(serverPlayer,
						new SimpleMenuProvider((id, inventory, p) -> GuiNinjaShop.createMenu(id, inventory, serverPlayer, this, this),
								Component.m_237113_(this.getShopType().title().getString())),
						buffer -> GuiNinjaShop.writeOpenData(serverPlayer, this, buffer));
			}
			// Success on the client and consume on the server, so both sides treat the click as
			// handled even when no shop opened.
			return InteractionResult.m_19078_(this.m_9236_().m_5776_());
		}

		/** Stands still while a customer browses the shop. */
		public static class AITradePlayer extends Goal {
			private final Base merchant;

			public AITradePlayer(Base merchant) {
				this.merchant = merchant;
				// Claiming MOVE and JUMP blocks other goals that would move the merchant while a
				// customer browses.
				this.m_7021_(EnumSet.of(Goal.Flag.JUMP, Goal.Flag.MOVE));
			}

			@Override
			public boolean m_8036_() {
				// The merchant must be on the ground, so one off the ground is not held still.
				return this.merchant.m_6084_() && this.merchant.m_20096_() && this.merchant.isTrading();
			}

			@Override
			public void m_8056_() {
				this.merchant.m_21573_().m_26573_();
			}
		}

		/** Keeps its eyes on the customer while the shop is open. */
		public static class AIWatchCustomer extends Goal {
			private final Base merchant;

			public AIWatchCustomer(Base merchant) {
				this.merchant = merchant;
				this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
			}

			@Override
			public boolean m_8036_() {
				return this.merchant.getCustomer() != null;
			}

			@Override
			public void m_8037_() {
				Player customer = this.merchant.getCustomer();
				if (customer != null) {
					// Turns at most 30 degrees a tick in yaw and in pitch.
					this.merchant.m_21563_().m_24960_(customer, 30.0F, 30.0F);
				}
			}
		}
	}
}
