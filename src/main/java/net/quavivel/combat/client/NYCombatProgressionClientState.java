/*
 * Holds the client copy of combat progression, replaced as a whole by apply from each sync message
 * and read through static getters. apply overwrites every value and both sets, always adds
 * basic_taijutsu to the available styles and increments version, so readers can tell a new sync
 * arrived by comparing it. Both sets are returned as unmodifiable views of the live sets.
 */
package net.quavivel.combat.client;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.quavivel.combat.network.NYCombatProgressionSyncMessage;

@OnlyIn(Dist.CLIENT)
public final class NYCombatProgressionClientState {
   private static double xp;
   private static double level;
   /**
    * Default style until the first sync arrives.
    */
   private static String selectedStyle = "basic_taijutsu";
   private static int availablePoints;
   private static long version;
   /**
    * Insertion order keeps the order the sync message supplied.
    */
   private static final Set<String> unlockedSkills = new LinkedHashSet<>();
   private static final Set<String> availableStyles = new LinkedHashSet<>();

   private NYCombatProgressionClientState() {
   }

   public static void apply(NYCombatProgressionSyncMessage message) {
      xp = message.xp;
      level = message.level;
      selectedStyle = message.selectedStyle;
      availablePoints = message.availablePoints;
      unlockedSkills.clear();
      unlockedSkills.addAll(message.unlockedSkills);
      availableStyles.clear();
      availableStyles.addAll(message.availableStyles);
      // basic_taijutsu is always available after a sync, and canViewStyle also accepts it before
      // any sync has arrived.
      availableStyles.add("basic_taijutsu");
      version++;
   }

   public static double xp() {
      return xp;
   }

   public static double level() {
      return level;
   }

   public static String selectedStyle() {
      return selectedStyle;
   }

   public static int availablePoints() {
      return availablePoints;
   }

   public static boolean hasSkill(String id) {
      return unlockedSkills.contains(id);
   }

   /**
    * The view wraps the live set, so it reflects later apply calls without being fetched again.
    */
   public static Set<String> unlockedSkills() {
      return Collections.unmodifiableSet(unlockedSkills);
   }

   public static boolean canViewStyle(String id) {
      return "basic_taijutsu".equals(id) || availableStyles.contains(id);
   }

   public static Set<String> availableStyles() {
      return Collections.unmodifiableSet(availableStyles);
   }

   public static long version() {
      return version;
   }
}
