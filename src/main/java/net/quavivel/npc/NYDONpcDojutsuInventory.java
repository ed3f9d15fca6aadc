/*
 * Holds an NPC's eye loadout together with an activation policy, and decides on each tick call
 * whether the stored active stack is exposed. configure installs a loadout and policy and resets
 * the timing state. tick checks the policy's mode against combat state, health ratio and game
 * time, and keeps the enabled flag set for deactivateDelayTicks after the condition last held.
 * save and load keep the loadout, policy, flag and time together in one tag.
 */
package net.quavivel.npc;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.DojutsuSlotInventory.Eye;

public final class NYDONpcDojutsuInventory {
   private NYDONpcDojutsuLoadout loadout = NYDONpcDojutsuLoadout.empty();
   private NYDONpcDojutsuPolicy policy = NYDONpcDojutsuPolicy.combatDefault();
   private boolean enabled;
   /**
    * Long.MIN_VALUE means the condition has not held since configure. tick then switches off at
    * once, and the subtraction from MIN_VALUE is never computed.
    */
   private long lastActivationConditionTime = Long.MIN_VALUE;

   public void configure(NYDONpcDojutsuLoadout loadout) {
      this.configure(loadout, this.policy);
   }

   public void configure(NYDONpcDojutsuLoadout loadout, NYDONpcDojutsuPolicy policy) {
      // Rebuilds the loadout from its saved tag instead of keeping the caller's instance.
      this.loadout = loadout == null ? NYDONpcDojutsuLoadout.empty() : NYDONpcDojutsuLoadout.load(loadout.save());
      this.policy = policy == null ? NYDONpcDojutsuPolicy.combatDefault() : policy;
      // ALWAYS_ON starts enabled straight away; every other mode waits for a tick where its
      // condition holds.
      this.enabled = this.policy.activationMode() == NYDONpcDojutsuActivationMode.ALWAYS_ON;
      this.lastActivationConditionTime = Long.MIN_VALUE;
   }

   public ItemStack get(Eye eye) {
      return this.loadout.eye(eye);
   }

   public ItemStack getActive() {
      return this.enabled ? this.loadout.active() : ItemStack.f_41583_;
   }

   public ItemStack getStoredActive() {
      return this.loadout.active();
   }

   public Eye getActiveEye() {
      return this.loadout.activeEye();
   }

   public NYDONpcDojutsuPolicy getPolicy() {
      return this.policy;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   public NYDONpcDojutsuLoadout snapshot() {
      return NYDONpcDojutsuLoadout.load(this.loadout.save());
   }

   public void setEye(Eye eye, ItemStack stack) {
      this.loadout = this.loadout.withEye(eye, stack);
   }

   public void setActiveEye(Eye eye) {
      this.loadout = this.loadout.withActiveEye(eye);
   }

   /**
    * Example with COMBAT_ONLY and a delay of 100: combat at time 500 records 500. Once combat
    * ends, enabled stays true until a tick at 600 or later, because 600 - 500 >= 100.
    */
   public void tick(boolean combatActive, float healthRatio, long gameTime) {
      boolean conditionActive = switch (this.policy.activationMode()) {
         case ALWAYS_ON -> true;
         case COMBAT_ONLY -> combatActive;
         case HEALTH_BELOW -> healthRatio <= this.policy.healthThreshold();
         case DISABLED -> false;
      };
      if (conditionActive) {
         // Enabled is set only when the active stack fails m_41619_, so an unusable active eye
         // stays disabled even while the condition holds.
         this.enabled = !this.loadout.active().m_41619_();
         this.lastActivationConditionTime = gameTime;
      } else if (this.enabled && (this.lastActivationConditionTime == Long.MIN_VALUE
              || gameTime - this.lastActivationConditionTime >= (long)this.policy.deactivateDelayTicks())) {
         // Stays active for the policy's delay after the condition was last met.
         this.enabled = false;
      }
   }

   public CompoundTag save() {
      CompoundTag tag = this.loadout.save();
      tag.m_128365_("Policy", this.policy.save());
      tag.m_128379_("Enabled", this.enabled);
      tag.m_128356_("LastConditionTime", this.lastActivationConditionTime);
      return tag;
   }

   /**
    * When the tag has no Policy entry, combatDefault is used. The loadout keys are read from the
    * same top-level tag that save wrote them into.
    */
   public void load(CompoundTag tag) {
      this.loadout = NYDONpcDojutsuLoadout.load(tag);
      this.policy = tag.m_128441_("Policy")
         ? NYDONpcDojutsuPolicy.load(tag.m_128469_("Policy"))
         : NYDONpcDojutsuPolicy.combatDefault();
      this.enabled = tag.m_128471_("Enabled");
      this.lastActivationConditionTime = tag.m_128454_("LastConditionTime");
   }
}
