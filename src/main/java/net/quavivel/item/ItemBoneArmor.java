/*
 * A bone chestplate whose powers come from two tag flags, LarchActive and WillowActive, set
 * through the static setters. On the server a worn chestplate deletes itself unless the wearer
 * carries a SHIKOTSUMYAKU item and at least one flag is on, and any copy that is not the exact
 * stack in the chest slot also deletes itself. Willow adds attack damage; larch gives a stronger
 * effect and, through the LivingAttackEvent handler the constructor registers, sends 70% of direct
 * melee damage back at the attacker. The client draws it with ModelBoneArmor.
 */
package net.quavivel.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.quavivel.client.model.ModelBoneArmor;
import net.quavivel.init.ModItems;

public class ItemBoneArmor extends ArmorItem {

  private static final ArmorMaterial MATERIAL = new BoneArmorMaterial();

  /**
   * Tag keys read by the static getters and by the tick, attribute and attack logic below.
   */
  private static final String LARCH_ACTIVE = "LarchActive";
  private static final String WILLOW_ACTIVE = "WillowActive";
  /**
   * Fixed UUID, so the willow damage modifier is the same modifier on every evaluation.
   */
  private static final UUID WILLOW_DAMAGE_UUID = UUID.fromString("8c2213f1-7d02-46dd-b3bb-f96a4a7385a4");

  public ItemBoneArmor() {
    super(MATERIAL, Type.CHESTPLATE, new Properties().m_41503_(MATERIAL.m_266425_(Type.CHESTPLATE)));

    // Each constructed instance subscribes onDamage to the Forge event bus; the handler then runs
    // for every attacked living entity, not only wearers.
    MinecraftForge.EVENT_BUS.register(this);
  }

  public static void setLarchActive(ItemStack armorPiece, boolean active) {
    armorPiece.m_41784_().m_128379_(LARCH_ACTIVE, active);
  }

  public static boolean isLarchActive(ItemStack armorPiece) {
    // Empty or tagless stacks read as inactive, and a missing key also reads as false.
    return !armorPiece.m_41619_() && armorPiece.m_41782_() && armorPiece.m_41783_().m_128471_(LARCH_ACTIVE);
  }

  public static void setWillowActive(ItemStack armorPiece, boolean active) {
    armorPiece.m_41784_().m_128379_(WILLOW_ACTIVE, active);
  }

  public static boolean isWillowActive(ItemStack armorPiece) {
    return !armorPiece.m_41619_() && armorPiece.m_41782_() && armorPiece.m_41783_().m_128471_(WILLOW_ACTIVE);
  }

  @Override
  public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot equipmentSlot, ItemStack itemStack) {
    // Copies the material's modifiers into a mutable multimap before adding the +15 willow damage,
    // which applies only in the chest slot.
    Multimap<Attribute, AttributeModifier> multimap = HashMultimap.create(super.getAttributeModifiers(equipmentSlot, itemStack));
    if (equipmentSlot == EquipmentSlot.CHEST && isWillowActive(itemStack)) {
      multimap.put(Attributes.f_22281_, new AttributeModifier(WILLOW_DAMAGE_UUID, "shikotsumyaku.damage", 15D, AttributeModifier.Operation.ADDITION));
    }
    return multimap;
  }

  @Override
  public void onArmorTick(ItemStack stack, Level level, Player player) {
    if (level.m_5776_()) {
      return;
    }

    // The chestplate exists only while powered: losing the SHIKOTSUMYAKU item or having both flags
    // off shrinks the stack by its whole count, leaving it empty.
    if (!hasShikotsumyaku(player) || (!isLarchActive(stack) && !isWillowActive(stack))) {
      stack.m_41774_(stack.m_41613_());
      return;
    }

    // Once per second at phase 3; the 22-tick effect outlasts the 20-tick gap so it does not
    // lapse. Amplifier is 3 with larch, else 2.
    if (player.f_19797_ % 20 == 3) {
      player.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 22,
          isLarchActive(stack) ? 3 : 2, false, false));
    }
  }

  @Override
  public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    super.m_6883_(stack, level, entity, slot, selected);
    if (level.m_5776_()) {
      return;
    }
    if (!stack.m_41619_() && entity instanceof LivingEntity livingEntity) {
      // Reference comparison: only the very stack in the chest slot survives, so a copy moved into
      // the inventory or hands empties itself on its next tick.
      if (livingEntity.m_6844_(EquipmentSlot.CHEST) != stack) {
        stack.m_41774_(stack.m_41613_());
      }
    }
  }

  private static boolean hasShikotsumyaku(Player player) {
    // Checks the main inventory list plus both hands.
    return player.m_150109_().f_35974_.stream()
        .anyMatch(s -> s.m_150930_(ModItems.SHIKOTSUMYAKU.get()))
        || player.m_21206_().m_150930_(ModItems.SHIKOTSUMYAKU.get())
        || player.m_21205_().m_150930_(ModItems.SHIKOTSUMYAKU.get());
  }

  @SubscribeEvent
  public void onDamage(LivingAttackEvent event) {
    DamageSource source = event.getSource();
    LivingEntity entity = event.getEntity();
    if (entity.m_9236_().m_5776_()) {
      return;
    }

    ItemStack chestplate = entity.m_6844_(EquipmentSlot.CHEST);

    // The causing entity must equal the direct one, which skips damage that arrives through
    // another entity such as a projectile; damage types tagged DamageTypeTags.f_268490_ are
    // skipped as well.
    Entity direct = source.m_7639_();
    if (isLarchActive(chestplate) && direct instanceof LivingEntity) {
      if (!source.m_269533_(DamageTypeTags.f_268490_) && source.m_7640_() == direct) {
        // Sends back 70% of the incoming amount, e.g. 10 becomes 7, using a damage source built
        // from the wearer; the event is not cancelled, so the wearer is still hit.
        direct.m_6469_(entity.m_269291_().m_269374_(entity), event.getAmount() * 0.7F);
      }
    }
  }

  @Override
  public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
    return "quavivel:textures/bonearmor.png";
  }

  @Override
  public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    consumer.accept(new IClientItemExtensions() {
      private ModelBoneArmor<LivingEntity> model = null;

      @Override
      public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
          EquipmentSlot equipmentSlot, HumanoidModel<?> _default) {
        // The model is built once per extension instance and then reused.
        if (model == null) {
          model = new ModelBoneArmor<>(ModelBoneArmor.createBodyLayer().m_171564_());
        }

        HumanoidModel<LivingEntity> humanoidModel = (HumanoidModel<LivingEntity>) _default;
        // Copies the default model's pose into the bone model so it follows the wearer's
        // animation.
        humanoidModel.m_102872_(model);
        // Lets the model adjust to the slot and stack before it is returned.
        model.prepareForStack(equipmentSlot, itemStack);

        return model;
      }
    });
  }

  private static class BoneArmorMaterial implements ArmorMaterial {

    @Override
    public int m_266425_(Type type) {
      int i = switch (type) {
        case HELMET -> 11;
        case CHESTPLATE -> 16;
        case LEGGINGS -> 15;
        case BOOTS -> 13;
        // Every Type is listed above, so this branch is reached only by an unexpected constant.
        default -> throw new IncompatibleClassChangeError();
      };
      // Durability is the per-type base times 50: 16 × 50 = 800 for the chestplate, which the
      // constructor also uses as max damage.
      return i * 50;
    }

    @Override
    public int m_7366_(Type type) {
      // Defense 8 for the chestplate only; other pieces get 0.
      return type == Type.CHESTPLATE ? 8 : 0;
    }

    @Override
    public int m_6646_() {
      return 0;
    }

    @Override
    public SoundEvent m_7344_() {
      return SoundEvents.f_11678_;
    }

    @Override
    public Ingredient m_6230_() {
      return Ingredient.m_43929_(Items.f_42500_);
    }

    @Override
    public String m_6082_() {
      return "quavivel:bone_armor";
    }

    @Override
    public float m_6651_() {
      return 0.0F;
    }

    @Override
    public float m_6649_() {
      return 0.0F;
    }
  }
}
