// Stand-in for net.minecraft.world.entity.player.Player (Minecraft 1.20.1): a player: profile, inventory, abilities, food; messages print to standard output.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.AttackEntityEvent;

public abstract class Player extends LivingEntity {
    /** Forge: key of the persistent-data compound that survives death. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public int f_36078_;  // experienceLevel
    public int f_36079_;  // totalExperience
    public final InventoryMenu f_36095_;      // inventoryMenu
    public AbstractContainerMenu f_36096_;    // containerMenu (the open menu; the inventory menu when none is open)
    private final PlayerEnderChestContainer enderChestInventory = new PlayerEnderChestContainer();

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        m_20084_(profile.getId());
        m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D, yRot, 0.0F);
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = this.f_36095_;
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0D).m_22268_(Attributes.f_22279_, 0.1F)
                .m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_);
    }

    public GameProfile m_36316_() { return gameProfile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public FoodData m_36324_() { return foodData; }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public PlayerEnderChestContainer m_36327_() { return enderChestInventory; }

    /**
     * Creative is read from the instabuild flag and spectator is always false here; Minecraft's
     * player subclasses ask the game mode.
     */
    public boolean m_7500_() { return abilities.f_35937_; }
    public boolean isCreative() { return m_7500_(); }
    @Override public boolean m_5833_() { return false; }
    public void m_6885_() { }

    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

    @Override
    public void m_213846_(Component message) {
        System.out.println("[" + gameProfile.getName() + "] " + message.getString());
    }

    public void m_5661_(Component message, boolean actionBar) {
        System.out.println("[" + gameProfile.getName() + "] " + message.getString());
    }

    public void displayClientMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }

    /**
     * Minecraft refuses when both players share a team that bars friendly fire.
     */
    public boolean m_7099_(Player other) { return true; }

    /** Melee hit with the attack-damage attribute through a player-attack damage source. */
    public void m_5706_(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return;
        if (!target.m_6097_()) return;
        // No attack-cooldown scaling, crits, sweeps, knockback or enchantment bonus here, unlike
        // Minecraft.
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (damage > 0.0F && target.m_6469_(m_269291_().m_269075_(this), damage)) m_21335_(target);
    }

    public enum BedSleepingProblem { NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE }

    public void m_6756_(int points) {
        this.f_36079_ += points;
        // level up while the points reach the next level's cost (vanilla formula)
        int total = Math.max(0, f_36079_);
        int level = 0;
        // Unlike Minecraft, the level is rebuilt from the total each time, so levels set or spent
        // elsewhere are overwritten.
        while (total >= xpNeeded(level)) { total -= xpNeeded(level); level++; }
        this.f_36078_ = level;
    }

    private static int xpNeeded(int level) {
        return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2;
    }

    /**
     * Adventure-mode place tags on the stack are ignored here; Minecraft honours them when
     * building is off.
     */
    public boolean m_36204_(BlockPos pos, Direction face, ItemStack stack) { return abilities.f_35938_; }

    public void m_36399_(float exhaustion) {
        if (!abilities.f_35934_ && !m_9236_().f_46443_) foodData.m_38703_(exhaustion);
    }

    // ---- equipment lives in the inventory ----
    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.m_36056_();
            case OFFHAND -> inventory.f_35976_.get(0);
            default -> inventory.f_35975_.get(slot.m_20749_());
        };
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.m_6836_(inventory.f_35977_, stack);
            case OFFHAND -> inventory.f_35976_.set(0, stack);
            default -> inventory.f_35975_.set(slot.m_20749_(), stack);
        }
    }

    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); }

    /** Throws a stack in front of the player; returns the item entity (already added to the level). */
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        // No random spread and no thrower recorded, even with includeThrowerName, unlike
        // Minecraft.
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3D, m_20189_(), stack);
        item.m_32010_(40);
        item.m_20256_(m_20154_().m_82490_(0.3D));
        if (!m_9236_().f_46443_) m_9236_().m_7967_(item);
        return item;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        if (abilities.f_35934_ && !source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268724_)) return false;
        // Minecraft first rescales difficulty-scaled damage: none on peaceful, min(amount/2+1,
        // amount) on easy, ×1.5 on hard.
        return super.m_6469_(source, amount);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        cooldowns.m_41518_();
        if (!m_9236_().f_46443_) foodData.m_38710_();
    }

    /** Server-side players are moved by their client, not by physics; their inventory ticks. */
    @Override public void m_8107_() { inventory.m_36068_(); }

    @Override
    protected void m_7380_(CompoundTag tag) {
        // Minecraft also saves the inventory, ender chest, abilities, XP progress and the rest of
        // the food state.
        super.m_7380_(tag);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128405_("XpTotal", f_36079_);
        tag.m_128405_("foodLevel", foodData.m_38702_());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_36078_ = tag.m_128451_("XpLevel");
        this.f_36079_ = tag.m_128451_("XpTotal");
        if (tag.m_128441_("foodLevel")) foodData.m_38705_(tag.m_128451_("foodLevel"));
    }
}
