package net.quavivel.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/**
 * Village shopkeepers: merchants who keep only the shop's built-in offers of their shop type.
 */
public class EntityNinjaShopkeeper {
	private EntityNinjaShopkeeper() {
	}

	public abstract static class BaseShopkeeper extends EntityNinjaMerchant.Base {
		protected BaseShopkeeper(EntityType<? extends BaseShopkeeper> type, Level level) {
			super(type, level, 20, 100.0D);
		}

		@Override
		public Map<EntityNinjaMerchant.TradeLevel, MerchantOffers> getTrades() {
			return new EnumMap<>(EntityNinjaMerchant.TradeLevel.class);
		}
	}
}
