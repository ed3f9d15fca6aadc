/*
 * An immutable activation rule for an NPC's dojutsu: a mode, a health-ratio threshold for
 * HEALTH_BELOW, and how many ticks activation lingers after its condition stops. Every instance,
 * including those built by load, passes through the compact constructor, and it saves to and loads
 * from a three-key tag.
 */
package net.quavivel.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;

public record NYDONpcDojutsuPolicy(
        NYDONpcDojutsuActivationMode activationMode,
        float healthThreshold,
        int deactivateDelayTicks
) {
   public static final int MAX_DEACTIVATE_DELAY_TICKS = 1_200;

   /**
    * A null mode becomes COMBAT_ONLY. A non-finite threshold becomes 0.40; any other threshold
    * goes through Mth.m_14036_ with 0.01 and 1.0. The delay goes through Mth.m_14045_ with 0 and
    * MAX_DEACTIVATE_DELAY_TICKS.
    */
   public NYDONpcDojutsuPolicy {
      activationMode = activationMode == null ? NYDONpcDojutsuActivationMode.COMBAT_ONLY : activationMode;
      healthThreshold = Float.isFinite(healthThreshold) ? Mth.m_14036_(healthThreshold, 0.01F, 1.0F) : 0.40F;
      deactivateDelayTicks = Mth.m_14045_(deactivateDelayTicks, 0, MAX_DEACTIVATE_DELAY_TICKS);
   }

   public static NYDONpcDojutsuPolicy combatDefault() {
      return new NYDONpcDojutsuPolicy(NYDONpcDojutsuActivationMode.COMBAT_ONLY, 0.40F, 100);
   }

   public CompoundTag save() {
      CompoundTag tag = new CompoundTag();
      tag.m_128359_("Mode", activationMode.name());
      tag.m_128350_("HealthThreshold", healthThreshold);
      tag.m_128405_("DeactivateDelay", deactivateDelayTicks);
      return tag;
   }

   public static NYDONpcDojutsuPolicy load(CompoundTag tag) {
      NYDONpcDojutsuActivationMode mode;
      // A Mode string that names no constant falls back to COMBAT_ONLY. The threshold and delay
      // read here are normalized by the constructor.
      try { mode = NYDONpcDojutsuActivationMode.valueOf(tag.m_128461_("Mode")); }
      catch (IllegalArgumentException ignored) { mode = NYDONpcDojutsuActivationMode.COMBAT_ONLY; }
      return new NYDONpcDojutsuPolicy(mode, tag.m_128457_("HealthThreshold"), tag.m_128451_("DeactivateDelay"));
   }
}
