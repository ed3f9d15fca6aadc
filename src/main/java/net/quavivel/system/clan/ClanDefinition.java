/*
 * Describes one clan: its id, name, tier, up to two birth natures, an optional bloodline key, its
 * jutsu ids and its roll weight. The fields are final and the lists are unmodifiable. The
 * constructor normalizes input: tier defaults to comun, a blank bloodline becomes null, the weight
 * is floored at 0 and the natures are filtered and capped at two. Fixed switches map the bloodline
 * key to an item and to an advancement id, and hasBloodline requires both lookups to return
 * non-null.
 */
package net.quavivel.system.clan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.item.Item;
import net.quavivel.init.ModItems;
import net.quavivel.item.ItemDojutsu;

public final class ClanDefinition {
   private final String id;
   private final String nombre;
   private final String tier;
   private final List<String> naturalezas;
   private final String kekkeiGenkai;
   private final List<String> jutsus;
   private final int rarezaPeso;
   private final boolean fallback;

   public ClanDefinition(String id, String nombre, String tier, List<String> naturalezas, String kekkeiGenkai, List<String> jutsus, int rarezaPeso, boolean fallback) {
      this.id = id;
      this.nombre = nombre;
      this.tier = tier == null ? "comun" : tier;
      this.naturalezas = sanitizeBirthNatures(naturalezas);
      this.kekkeiGenkai = kekkeiGenkai != null && !kekkeiGenkai.isBlank() ? kekkeiGenkai : null;
      this.jutsus = jutsus == null ? Collections.emptyList() : List.copyOf(jutsus);
      this.rarezaPeso = Math.max(0, rarezaPeso);
      this.fallback = fallback;
   }

   public String id() {
      return this.id;
   }

   public String nombre() {
      return this.nombre;
   }

   public String tier() {
      return this.tier;
   }

   public List<String> naturalezas() {
      return this.naturalezas;
   }

   public List<String> jutsus() {
      return this.jutsus;
   }

   public int rarezaPeso() {
      return this.rarezaPeso;
   }

   public boolean isFallback() {
      return this.fallback;
   }

   public String bloodlineId() {
      return this.kekkeiGenkai;
   }

   public String translationKey() {
      return "clan.quavivel." + this.id;
   }

   public boolean hasBloodline() {
      return this.bloodlineItem() != null && this.advancementId() != null;
   }

   /**
    * A clan with no bloodline, or with an unmapped key, gives false, because instanceof on null is
    * false.
    */
   public boolean isDojutsuBloodline() {
      Item item = this.bloodlineItem();
      return item instanceof ItemDojutsu.Base;
   }

   /**
    * Keys are matched exactly as stored, without case folding, and an unmatched key gives null.
    * swift_release and swift share one item, while yooton and yoton map to different items.
    */
   public Item bloodlineItem() {
      if (this.kekkeiGenkai == null) {
         return null;
      }

      Item item;
      switch (this.kekkeiGenkai) {
         case "sharingan" -> item = ModItems.SHARINGAN_HELMET.get();
         case "byakugan" -> item = ModItems.BYAKUGAN_HELMET.get();
         case "shikotsumyaku" -> item = ModItems.SHIKOTSUMYAKU.get();
         case "senninka" -> item = ModItems.SENNINKA.get();
         case "hyoton" -> item = ModItems.HYOTON.get();
         case "yooton" -> item = ModItems.YOOTON.get();
         case "yoton" -> item = ModItems.YOTON.get();
         case "shakuton" -> item = ModItems.SHAKUTON.get();
         case "jiton" -> item = ModItems.JITON.get();
         case "bakuton" -> item = ModItems.BAKUTON.get();
         case "ranton" -> item = ModItems.RANTON.get();
         case "futton" -> item = ModItems.FUTTON.get();
         case "shoton" -> item = ModItems.SHOTON.get();
         case "koton" -> item = ModItems.KOTON.get();
         case "meiton" -> item = ModItems.MEITON.get();
         case "swift_release", "swift" -> item = ModItems.SWIFT_RELEASE.get();
         case "jinton" -> item = ModItems.JINTON.get();
         default -> item = null;
      }

      return item;
   }

   /**
    * yooton and yoton share one advancement even though their items differ, and jinton maps to
    * kekkei_tota_awakened rather than an _acquired id.
    */
   public String advancementId() {
      if (this.kekkeiGenkai == null) {
         return null;
      }

      String advancement;
      switch (this.kekkeiGenkai) {
         case "sharingan" -> advancement = "sharinganopened";
         case "byakugan" -> advancement = "byakuganopened";
         case "shikotsumyaku" -> advancement = "shikotsumyaku_acquired";
         case "senninka" -> advancement = "senninka_acquired";
         case "hyoton" -> advancement = "hyoton_acquired";
         case "yooton", "yoton" -> advancement = "yooton_acquired";
         case "shakuton" -> advancement = "shakuton_acquired";
         case "jiton" -> advancement = "jiton_acquired";
         case "bakuton" -> advancement = "bakuton_acquired";
         case "ranton" -> advancement = "ranton_acquired";
         case "futton" -> advancement = "futton_acquired";
         case "shoton" -> advancement = "shoton_acquired";
         case "koton" -> advancement = "koton_acquired";
         case "meiton" -> advancement = "meiton_acquired";
         case "swift_release", "swift" -> advancement = "swift_release_acquired";
         case "jinton" -> advancement = "kekkei_tota_awakened";
         default -> advancement = null;
      }

      return advancement;
   }

   /**
    * Builds a new mutable list on each call, in the birth-nature order kept by the constructor,
    * skipping any nature without an item.
    */
   public List<Item> natureItems() {
      ArrayList<Item> out = new ArrayList();

      for (String nature : this.naturalezas) {
         Item item = natureItem(nature);
         if (item != null) {
            out.add(item);
         }
      }

      return out;
   }

   /**
    * Recognizes only these five exact lowercase ids, so input must be normalized first, as
    * sanitizeBirthNatures does.
    */
   public static Item natureItem(String id) {
      if (id == null) {
         return null;
      } else {
         Item item;
         switch (id) {
            case "katon" -> item = ModItems.KATON.get();
            case "futon" -> item = ModItems.FUTON.get();
            case "doton" -> item = ModItems.DOTON.get();
            case "raiton" -> item = ModItems.RAITON.get();
            case "suiton" -> item = ModItems.SUITON.get();
            default -> item = null;
         }

         return item;
      }
   }

   /**
    * Ids are lowercased and trimmed, unknown ids and duplicates are dropped, and first-seen order
    * is kept. For example, [" Katon", "mokuton", "katon", "suiton", "raiton"] gives [katon,
    * suiton]: the loop stops at suiton and raiton is never read. Null entries become an empty
    * string and are dropped.
    */
   private static List<String> sanitizeBirthNatures(List<String> ids) {
      if (ids != null && !ids.isEmpty()) {
         LinkedHashSet<String> unique = new LinkedHashSet();

         for (String raw : ids) {
            String id = raw == null ? "" : raw.toLowerCase(Locale.ROOT).trim();
            if (natureItem(id) != null) {
               unique.add(id);
            }

            // At most two birth natures are kept
            if (unique.size() == 2) {
               break;
            }
         }

         return List.copyOf(unique);
      } else {
         return Collections.emptyList();
      }
   }
}
