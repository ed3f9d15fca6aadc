/*
 * Holds a fixed, read-only table of ryo-priced offers for each NinjaShopType, built once when the
 * class is initialised. build gives every type a list and fills it through one method per
 * category; those methods chain add calls, each returning the next id, so ids within a type run 0,
 * 1, 2 in listing order and restart at zero for every type. offers returns a type's list and get
 * finds one offer by id inside it. Items are kept as suppliers and are only resolved when
 * createStack is called.
 */
package net.quavivel.shop;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.quavivel.init.ModItems;

public final class NinjaShopCatalog {
  /**
   * Filled during class initialisation; the item suppliers are stored here but not called, so the
   * items themselves are only looked up later by createStack.
   */
  private static final Map<NinjaShopType, List<Offer>> OFFERS = build();

  /**
   * id is the offer's position within its own type's list, so the same id appears once in each
   * type; groupKey is a shared key, with several offers in a row carrying the same one.
   */
  public record Offer(
    int id,
    NinjaShopType type,
    Supplier<? extends Item> itemSupplier,
    int count,
    long price,
    String groupKey
  ) {
    /**
     * A count below 1 is raised to 1, so a zero or negative count still yields a single item; the
     * shuriken offer with count 24 gives a stack of 24.
     */
    public ItemStack createStack() {
      return new ItemStack(this.itemSupplier.get(), Math.max(1, this.count));
    }
  }

  /**
   * build puts a list under every NinjaShopType constant, so the empty default is not reached for
   * any declared type.
   */
  public static List<Offer> offers(NinjaShopType type) {
    return OFFERS.getOrDefault(type, List.of());
  }

  /**
   * Linear scan over the type's list; an id that is not present returns null, for example any
   * negative id, or 18 for WEAPONS, whose ids run from 0 to 17.
   */
  public static Offer get(NinjaShopType type, int offerId) {
    for (Offer offer : offers(type)) {
      if (offer.id() == offerId) {
        return offer;
      }
    }

    return null;
  }

  private static Map<NinjaShopType, List<Offer>> build() {
    // Every constant gets an empty list first, so a type with no filling method would still map to
    // an empty list rather than be missing.
    Map<NinjaShopType, List<Offer>> map = new EnumMap<>(NinjaShopType.class);
    for (NinjaShopType type : NinjaShopType.values()) {
      map.put(type, new ArrayList<>());
    }

    weapons(map.get(NinjaShopType.WEAPONS));
    food(map.get(NinjaShopType.FOOD));
    clothes(map.get(NinjaShopType.CLOTHES));
    scrolls(map.get(NinjaShopType.SCROLLS));
    rare(map.get(NinjaShopType.RARE));
    // Each list is frozen before the map is copied, so neither the lists nor the map can be
    // changed once build returns; Map.copyOf does not keep the EnumMap's enum order, which matters
    // only if something iterates the map.
    map.replaceAll((type, offers) -> List.copyOf(offers));
    return Map.copyOf(map);
  }

  private static void weapons(List<Offer> out) {
    // id is passed through each add and replaced by its return value, giving these eighteen offers
    // ids 0 to 17 in listing order.
    int id = 0;
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.SHURIKEN, 24, 300L, "gui.shop.group.throwables");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.KUNAI, 8, 400L, "gui.shop.group.throwables");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.SENBON, 16, 450L, "gui.shop.group.throwables");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.POISON_SENBON, 12, 900L, "gui.shop.group.throwables");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.EXPLOSIVE_TAG, 4, 900L, "gui.shop.group.tools");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.KUNAI_EXPLOSIVE, 3, 1200L, "gui.shop.group.tools");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.SMOKE_BOMB, 4, 900L, "gui.shop.group.tools");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.POISON_BOMB, 3, 1300L, "gui.shop.group.tools");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.FUMA_SHURIKEN, 1, 2500L, "gui.shop.group.weapons");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.KUNAI_HIRAISHIN, 1, 6000L, "gui.shop.group.weapons");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.CHOKUTO, 1, 8500L, "gui.shop.group.weapons");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.ANBU_SWORD, 1, 9500L, "gui.shop.group.weapons");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.CHAKRA_BLADES, 1, 12000L, "gui.shop.group.weapons");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.ZABUZA_SWORD, 1, 25000L, "gui.shop.group.legendary");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.SAMEHADA, 1, 35000L, "gui.shop.group.legendary");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.KIBA_BLADES, 1, 30000L, "gui.shop.group.legendary");
    id = add(out, id, NinjaShopType.WEAPONS, ModItems.HIRAMEKAREI_SWORD, 1, 32000L, "gui.shop.group.legendary");
    // The returned id is dropped because no offer follows; the same holds for the last add in
    // every category method.
    add(out, id, NinjaShopType.WEAPONS, ModItems.GUNBAI, 1, 42000L, "gui.shop.group.legendary");
  }

  private static void food(List<Offer> out) {
    int id = 0;
    // Ten food offers, ids 0 to 9; CHAKRAFRUIT ends up with id 9.
    id = add(out, id, NinjaShopType.FOOD, ModItems.ONIGIRI, 4, 350L, "gui.shop.group.food");
    id = add(out, id, NinjaShopType.FOOD, ModItems.RICE, 8, 300L, "gui.shop.group.food");
    id = add(out, id, NinjaShopType.FOOD, ModItems.ICHIRAKU_RAMEN, 2, 650L, "gui.shop.group.food");
    id = add(out, id, NinjaShopType.FOOD, ModItems.CURRYAND_RICE, 2, 850L, "gui.shop.group.food");
    id = add(out, id, NinjaShopType.FOOD, ModItems.TEA, 3, 420L, "gui.shop.group.tonics");
    id = add(out, id, NinjaShopType.FOOD, ModItems.SAKE, 1, 900L, "gui.shop.group.tonics");
    id = add(out, id, NinjaShopType.FOOD, ModItems.MILITARY_RATIONS_PILL, 3, 1200L, "gui.shop.group.tonics");
    id = add(out, id, NinjaShopType.FOOD, ModItems.MILITARY_RATIONS_PILL_GOLD, 1, 4500L, "gui.shop.group.tonics");
    id = add(out, id, NinjaShopType.FOOD, ModItems.CURRYOF_LIFE, 1, 3000L, "gui.shop.group.rare_food");
    add(out, id, NinjaShopType.FOOD, ModItems.CHAKRAFRUIT, 1, 125000L, "gui.shop.group.rare_food");
  }

  private static void clothes(List<Offer> out) {
    int id = 0;
    // Each village set takes three ids, so the five sets fill ids 0 to 14 (Konoha 0 to 2, Suna 12
    // to 14), the first ANBU mask gets 15 and UCHIHABOOTS ends at 26.
    id = villageSet(out, id, ModItems.NINJA_ARMOR_KONOHA_HELMET, ModItems.NINJA_ARMOR_KONOHA_BODY, ModItems.NINJA_ARMOR_KONOHA_LEGS, "gui.shop.group.konoha");
    id = villageSet(out, id, ModItems.NINJA_ARMOR_KIRIHELMET, ModItems.NINJA_ARMOR_KIRIBODY, ModItems.NINJA_ARMOR_KIRILEGS, "gui.shop.group.kiri");
    id = villageSet(out, id, ModItems.NINJA_ARMOR_IWAHELMET, ModItems.NINJA_ARMOR_IWABODY, ModItems.NINJA_ARMOR_IWALEGS, "gui.shop.group.iwa");
    id = villageSet(out, id, ModItems.NINJA_ARMOR_KUMOHELMET, ModItems.NINJA_ARMOR_KUMOBODY, ModItems.NINJA_ARMOR_KUMOLEGS, "gui.shop.group.kumo");
    id = villageSet(out, id, ModItems.NINJA_ARMOR_SUNAHELMET, ModItems.NINJA_ARMOR_SUNABODY, ModItems.NINJA_ARMOR_SUNALEGS, "gui.shop.group.suna");
    id = add(out, id, NinjaShopType.CLOTHES, ModItems.MASK_ANBU_1HELMET, 1, 3500L, "gui.shop.group.anbu");
    id = add(out, id, NinjaShopType.CLOTHES, ModItems.MASK_ANBU_2HELMET, 1, 3500L, "gui.shop.group.anbu");
    id = add(out, id, NinjaShopType.CLOTHES, ModItems.MASK_ANBU_5HELMET, 1, 4500L, "gui.shop.group.anbu");
    id = add(out, id, NinjaShopType.CLOTHES, ModItems.NINJA_ARMOR_ANBUBODY, 1, 8500L, "gui.shop.group.anbu");
    id = add(out, id, NinjaShopType.CLOTHES, ModItems.NINJA_ARMOR_ANBULEGS, 1, 6500L, "gui.shop.group.anbu");
    id = add(out, id, NinjaShopType.CLOTHES, ModItems.SAMURAI_ARMORHELMET, 1, 10000L, "gui.shop.group.premium");
    id = add(out, id, NinjaShopType.CLOTHES, ModItems.SAMURAI_ARMORBODY, 1, 16000L, "gui.shop.group.premium");
    id = add(out, id, NinjaShopType.CLOTHES, ModItems.SAMURAI_ARMORLEGS, 1, 12000L, "gui.shop.group.premium");
    id = add(out, id, NinjaShopType.CLOTHES, ModItems.AKATSUKI_ROBE_BODY, 1, 28000L, "gui.shop.group.premium");
    id = add(out, id, NinjaShopType.CLOTHES, ModItems.UCHIHABODY, 1, 18000L, "gui.shop.group.premium");
    id = add(out, id, NinjaShopType.CLOTHES, ModItems.UCHIHALEGS, 1, 12000L, "gui.shop.group.premium");
    add(out, id, NinjaShopType.CLOTHES, ModItems.UCHIHABOOTS, 1, 8000L, "gui.shop.group.premium");
  }

  /**
   * Adds head, body and legs under one group at fixed prices of 2500, 6500 and 4500, and returns
   * the id after the legs; called with 3 it uses 3, 4 and 5 and returns 6.
   */
  private static int villageSet(List<Offer> out, int id, Supplier<? extends Item> head, Supplier<? extends Item> body, Supplier<? extends Item> legs, String group) {
    id = add(out, id, NinjaShopType.CLOTHES, head, 1, 2500L, group);
    id = add(out, id, NinjaShopType.CLOTHES, body, 1, 6500L, group);
    return add(out, id, NinjaShopType.CLOTHES, legs, 1, 4500L, group);
  }

  private static void scrolls(List<Offer> out) {
    int id = 0;
    // Nineteen scroll offers, ids 0 to 18, grouped by key rather than sorted by price.
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_BODY_REPLACEMENT, 1, 1500L, "gui.shop.group.basic_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_TRANSFORMATION, 1, 1600L, "gui.shop.group.basic_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_KAGE_BUNSHIN, 1, 4500L, "gui.shop.group.basic_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_RASENGAN, 1, 9000L, "gui.shop.group.basic_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_GREAT_FIREBALL, 1, 3500L, "gui.shop.group.element_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_FIRE_STREAM, 1, 4500L, "gui.shop.group.element_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_WATER_STREAM, 1, 3500L, "gui.shop.group.element_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_WATER_DRAGON, 1, 7000L, "gui.shop.group.element_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_EARTH_WALL, 1, 3500L, "gui.shop.group.element_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_EARTH_DRAGON, 1, 7000L, "gui.shop.group.element_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_CHIDORI, 1, 8500L, "gui.shop.group.element_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_LIGHTNING_PANTHER, 1, 12000L, "gui.shop.group.element_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_VACUUM_WAVE, 1, 6500L, "gui.shop.group.element_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_RASENSHURIKEN, 1, 22000L, "gui.shop.group.elite_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_HIRAISHIN, 1, 45000L, "gui.shop.group.elite_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_HEALING, 1, 5500L, "gui.shop.group.medical_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_CELLULAR_ACTIVATION, 1, 9500L, "gui.shop.group.medical_scrolls");
    id = add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_ENHANCED_STRENGTH, 1, 12000L, "gui.shop.group.medical_scrolls");
    add(out, id, NinjaShopType.SCROLLS, ModItems.SCROLL_HYDRIFICATION, 1, 18000L, "gui.shop.group.hidden_scrolls");
  }

  private static void rare(List<Offer> out) {
    int id = 0;
    // Ten rare offers, ids 0 to 9; BLACK_RECEIVER is the only one here whose stack holds more than
    // one item.
    id = add(out, id, NinjaShopType.RARE, ModItems.SUMMONING_CONTRACT, 1, 75000L, "gui.shop.group.contracts");
    id = add(out, id, NinjaShopType.RARE, ModItems.SENJUTSU, 1, 120000L, "gui.shop.group.contracts");
    id = add(out, id, NinjaShopType.RARE, ModItems.BIJU_MAP, 1, 150000L, "gui.shop.group.relics");
    id = add(out, id, NinjaShopType.RARE, ModItems.BLACK_RECEIVER, 8, 18000L, "gui.shop.group.relics");
    id = add(out, id, NinjaShopType.RARE, ModItems.ASURA_CANON, 1, 55000L, "gui.shop.group.relics");
    id = add(out, id, NinjaShopType.RARE, ModItems.ADAMANTINE_NYOI, 1, 80000L, "gui.shop.group.relics");
    id = add(out, id, NinjaShopType.RARE, ModItems.TOTSUKA_SWORD, 1, 220000L, "gui.shop.group.relics");
    id = add(out, id, NinjaShopType.RARE, ModItems.TEAM_SCROLL, 1, 12000L, "gui.shop.group.utility");
    id = add(out, id, NinjaShopType.RARE, ModItems.TENSEIGAN_CHAKRA_MODE, 1, 250000L, "gui.shop.group.relics");
    add(out, id, NinjaShopType.RARE, ModItems.SIX_PATH_SENJUTSU, 1, 350000L, "gui.shop.group.relics");
  }

  /**
   * Appends one offer and returns id + 1 for the next call; ids stay unique within a type only
   * while every caller passes the returned value on.
   */
  private static int add(
    List<Offer> out,
    int id,
    NinjaShopType type,
    Supplier<? extends Item> item,
    int count,
    long price,
    String groupKey
  ) {
    out.add(new Offer(id, type, item, count, price, groupKey));
    return id + 1;
  }

  private NinjaShopCatalog() {
  }
}
