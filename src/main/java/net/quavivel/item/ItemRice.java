/*
 * Defines a food item inside a holder class that cannot be instantiated. One shared FoodProperties
 * constant is attached to the item's properties when it is constructed. The item reports the
 * eating animation and a fixed value of 100 for any stack.
 */
package net.quavivel.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class ItemRice {
  /**
   * The private constructor blocks instances, so only the nested item class is ever used.
   */
  private ItemRice() {}

  public static class ItemFoodCustom extends Item{

    /**
     * Built once as a static constant, so every instance shares the same food settings.
     */
    private static final FoodProperties FOOD = new FoodProperties.Builder().m_38760_(6).m_38758_(1.5f).m_38767_();

    public ItemFoodCustom() {
      super(new Item.Properties().m_41487_(64).m_41489_(FOOD));
    }

    @Override
    public int m_8105_(ItemStack stack) {
      return 100;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
      return UseAnim.EAT;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
      // Delegates unchanged, so finishing the use behaves exactly as in the base item.
      return super.m_5922_(stack, level, entity);
    }
  }
}
