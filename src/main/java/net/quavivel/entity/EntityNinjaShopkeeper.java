/*
 * Provides four shopkeeper mobs that differ only in the NinjaShopType each returns. Their shared
 * base passes 20 as ninja level and 100 as max chakra to EntityNinjaMerchant.Base and answers
 * getTrades with a new, empty EnumMap on every call, so no tier has offers from here.
 */
package net.quavivel.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.quavivel.shop.NinjaShopType;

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
			// A fresh map each call, so a caller that fills it changes nothing stored on the
			// entity.
			return new EnumMap<>(EntityNinjaMerchant.TradeLevel.class);
		}
	}

	/** Sells food, tonics and pills. */
	public static class Medical extends BaseShopkeeper {
		public Medical(EntityType<? extends Medical> type, Level level) {
			super(type, level);
		}

		@Override
		public NinjaShopType getShopType() {
			// The medical shopkeeper uses the FOOD shop type.
			return NinjaShopType.FOOD;
		}
	}

	public static class Clothes extends BaseShopkeeper {
		public Clothes(EntityType<? extends Clothes> type, Level level) {
			super(type, level);
		}

		@Override
		public NinjaShopType getShopType() {
			return NinjaShopType.CLOTHES;
		}
	}

	public static class Scroll extends BaseShopkeeper {
		public Scroll(EntityType<? extends Scroll> type, Level level) {
			super(type, level);
		}

		@Override
		public NinjaShopType getShopType() {
			return NinjaShopType.SCROLLS;
		}
	}

	public static class Rare extends BaseShopkeeper {
		public Rare(EntityType<? extends Rare> type, Level level) {
			super(type, level);
		}

		@Override
		public NinjaShopType getShopType() {
			return NinjaShopType.RARE;
		}
	}
}
