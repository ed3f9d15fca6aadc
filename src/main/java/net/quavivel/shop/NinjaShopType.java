/*
 * Lists the five shop categories, each with a numeric id, a short string id and a translation key
 * that title turns into a translatable Component. byNetworkId maps a number back to its constant
 * and falls back to WEAPONS for any unknown value, such as 5 or -1.
 */
package net.quavivel.shop;

import net.minecraft.network.chat.Component;

public enum NinjaShopType {
  WEAPONS(0, "weapons", "gui.shop.type.weapons"),
  FOOD(1, "food", "gui.shop.type.food"),
  CLOTHES(2, "clothes", "gui.shop.type.clothes"),
  SCROLLS(3, "scrolls", "gui.shop.type.scrolls"),
  RARE(4, "rare", "gui.shop.type.rare");

  private final int networkId;
  private final String id;
  private final String titleKey;

  NinjaShopType(int networkId, String id, String titleKey) {
    this.networkId = networkId;
    this.id = id;
    this.titleKey = titleKey;
  }

  public int networkId() {
    return this.networkId;
  }

  public String id() {
    return this.id;
  }

  public Component title() {
    return Component.m_237115_(this.titleKey);
  }

  public static NinjaShopType byNetworkId(int id) {
    for (NinjaShopType type : values()) {
      if (type.networkId == id) {
        return type;
      }
    }

    return WEAPONS;
  }
}
