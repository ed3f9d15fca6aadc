/*
 * Default methods that let an NPC expose its dojutsu inventory. Each one reads
 * nydoNpcDojutsuInventory() once and returns ItemStack.f_41583_ or false when that inventory is
 * null.
 */
package net.quavivel.npc;

import javax.annotation.Nullable;

import net.minecraft.world.item.ItemStack;
import net.quavivel.item.DojutsuSlotInventory.Eye;

public interface NYDONpcDojutsuHost {
   @Nullable
   NYDONpcDojutsuInventory nydoNpcDojutsuInventory();

   /**
    * Goes through getActive, so it returns the active eye's stack only while the inventory is
    * enabled.
    */
   default ItemStack nydoNpcActiveDojutsu() {
      NYDONpcDojutsuInventory inv = this.nydoNpcDojutsuInventory();
      return inv == null ? ItemStack.f_41583_ : inv.getActive();
   }

   default ItemStack nydoNpcDojutsu(Eye eye) {
      NYDONpcDojutsuInventory inv = this.nydoNpcDojutsuInventory();
      return inv == null ? ItemStack.f_41583_ : inv.get(eye);
   }

   default boolean nydoNpcDojutsuVisualEnabled() {
      NYDONpcDojutsuInventory inv = this.nydoNpcDojutsuInventory();
      return inv != null && inv.isEnabled();
   }

   /**
    * Delegates to nydoNpcDojutsu, so the visual stack ignores the enabled flag.
    */
   default ItemStack nydoNpcVisualDojutsu(Eye eye) {
      return this.nydoNpcDojutsu(eye);
   }
}
