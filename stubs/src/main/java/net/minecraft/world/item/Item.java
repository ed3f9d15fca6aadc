// Stand-in for net.minecraft.world.item.Item (Minecraft 1.20.1, with Forge's IForgeItem hooks): an item type with its
// settings and the hooks items override, each with the vanilla default result.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.capabilities.ICapabilityProvider;

public class Item implements ItemLike {
    public static final java.util.UUID f_41374_ = java.util.UUID.fromString("CB3F55D3-645C-4F38-A497-9C13A33DB5CF");
    public static final java.util.UUID f_41375_ = java.util.UUID.fromString("FA233E1C-4180-4865-B01B-BCCE9785ACA3");
    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;
    private final FoodProperties foodProperties;
    private final boolean canRepair;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        this.foodProperties = properties.foodProperties;
        this.canRepair = properties.canRepair;
    }

    @Override public Item m_5456_() { return this; }

    public int m_41459_() { return maxStackSize; }
    public int m_41462_() { return maxDamage; }
    public boolean m_41465_() { return maxDamage > 0; }
    public boolean m_41472_() { return foodProperties != null; }
    public ItemStack m_7968_() { return new ItemStack(this); }

    /** The translation key, item.&lt;namespace&gt;.&lt;path&gt; from the registry name. */
    public String m_5524_() {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this);
        return id == null ? "item.unregistered" : "item." + id.m_135827_() + "." + id.m_135815_();
    }
    public String m_5671_(ItemStack stack) { return m_5524_(); }
    public Component m_41466_() { return Component.m_237115_(m_5524_()); }
    public Component m_7626_(ItemStack stack) { return Component.m_237115_(m_5671_(stack)); }
    /** Rarity of the stack: enchanted stacks are one step rarer, as in vanilla. */
    public Rarity m_41460_(ItemStack stack) {
        if (!stack.m_41793_()) return rarity;
        return switch (rarity) { case COMMON, UNCOMMON -> Rarity.RARE; case RARE -> Rarity.EPIC; default -> rarity; };
    }

    /**
     * Food starts being eaten here even when the player cannot eat (hunger full, not creative,
     * food not always edible), whereas vanilla fails the use in that case.
     */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (m_41472_()) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        return InteractionResultHolder.m_19098_(stack);
    }
    public InteractionResult m_6225_(UseOnContext context) { return InteractionResult.PASS; }
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) { return InteractionResult.PASS; }
    /** Eating uses up one of the stack (not for players who build instantly, i.e. creative). */
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Only the stack shrinks here. Vanilla also lets the eater eat, which restores hunger and
        // saturation, applies the food's effects and plays the eating sound.
        if (m_41472_() && !(entity instanceof Player p && p.m_150110_().f_35937_)) stack.m_41774_(1);
        return stack;
    }
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) { }
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) { }
    /**
     * Every food takes 32 ticks here; vanilla gives fast food 16.
     */
    public int m_8105_(ItemStack stack) {
        return m_41472_() ? 32 : 0;
    }
    public UseAnim m_6164_(ItemStack stack) { return m_41472_() ? UseAnim.EAT : UseAnim.NONE; }
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) { return false; }
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entity) { return false; }
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) { }
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) { }
    public boolean m_5812_(ItemStack stack) { return stack.m_41793_(); }
    public boolean m_8120_(ItemStack stack) { return m_41459_() == 1 && m_41465_(); }
    public boolean m_6832_(ItemStack stack, ItemStack repair) { return false; }
    public boolean m_8096_(BlockState state) { return false; }
    public float m_8102_(ItemStack stack, BlockState state) { return 1.0F; }
    public boolean m_142522_(ItemStack stack) { return stack.m_41768_(); }
    public int m_142158_(ItemStack stack) {
        return Math.round(13.0F - stack.m_41773_() * 13.0F / stack.m_41776_());
    }
    public int m_142159_(ItemStack stack) {
        float f = Math.max(0.0F, (stack.m_41776_() - (float) stack.m_41773_()) / stack.m_41776_());
        return java.awt.Color.HSBtoRGB(f / 3.0F, 1.0F, 1.0F) & 0xFFFFFF;
    }
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) { return ImmutableMultimap.of(); }

    // ---- Forge IForgeItem hooks ----
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) { return m_7167_(slot); }
    public boolean isDamageable(ItemStack stack) { return m_41465_(); }
    public boolean isRepairable(ItemStack stack) { return canRepair && isDamageable(stack); }
    public boolean onDroppedByPlayer(ItemStack item, Player player) { return true; }
    /** Forge: the stack's damage lives in its "Damage" tag. */
    public void setDamage(ItemStack stack, int damage) { stack.m_41784_().m_128405_("Damage", Math.max(0, damage)); }
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity target) { return false; }
    public boolean onEntitySwing(ItemStack stack, LivingEntity entity) { return false; }
    public boolean canDisableShield(ItemStack stack, ItemStack shield, LivingEntity entity, LivingEntity attacker) { return false; }
    public boolean isShield(ItemStack stack, LivingEntity entity) { return false; }
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return !oldStack.equals(newStack); }
    public int getEntityLifespan(ItemStack stack, Level level) { return 6000; }
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) { return null; }
    public void onArmorTick(ItemStack stack, Level level, Player player) { }
    public void initializeClient(Consumer<IClientItemExtensions> consumer) { }
    /** Forge: the tag sent to clients with the stack, and how a received one is taken in. */
    public CompoundTag getShareTag(ItemStack stack) { return stack.m_41783_(); }
    public void readShareTag(ItemStack stack, CompoundTag nbt) { stack.m_41751_(nbt); }
    public ICapabilityProvider initCapabilities(ItemStack stack, CompoundTag nbt) { return null; }

    /** The registry path, as vanilla prints an item. */
    @Override public String toString() {
        if (!net.minecraftforge.registries.ForgeRegistries.ITEMS.containsValue(this)) return super.toString();
        return net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(this).m_135815_();
    }

    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        FoodProperties foodProperties;
        boolean canRepair = true;

        public Properties m_41487_(int size) {
            if (maxDamage > 0) throw new RuntimeException("Unable to have damage AND stack.");
            maxStackSize = size;
            return this;
        }
        public Properties m_41503_(int damage) { maxDamage = damage; maxStackSize = 1; return this; }
        /** Durability unless one was already set. */
        public Properties m_41499_(int damage) { return maxDamage == 0 ? m_41503_(damage) : this; }
        public Properties m_41497_(Rarity r) { rarity = r; return this; }
        public Properties m_41486_() { fireResistant = true; return this; }
        public Properties m_41489_(FoodProperties food) { foodProperties = food; return this; }
        /** Forge: the item cannot be repaired. */
        public Properties setNoRepair() { canRepair = false; return this; }
    }
}
