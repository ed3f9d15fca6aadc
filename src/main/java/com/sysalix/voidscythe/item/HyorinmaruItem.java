/*
 * Implements a two-form ice sword. Use, ability-selection and swap inputs run one move from a
 * per-form list, chosen by an index kept in the stack's tag and gated by LegendaryAccess and
 * AbilityCooldowns. Turning Bankai on swaps the held stack for the Bankai item and records
 * per-player state under the player's persistent data: an active flag, an end tick, the earlier
 * flight permission and the armor that was worn. While that state is active, each server player
 * tick puts back the generated armor and flight, and once the end tick passes everything is
 * reverted. Moves that place ice queue each changed block in a shared static list, which every
 * server tick counts down before putting the original blocks back.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.registry.ModItems;
import com.sysalix.voidscythe.registry.ModSounds;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Vector3f;

/**
 * Registered on the Forge event bus so the static onPlayerTick and onServerTick handlers below
 * receive tick events; those handlers work on player and world state, not on any item instance.
 */
@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class HyorinmaruItem extends SwordItem implements LegendaryAbilityItem {

    /**
     * Each registered instance is one form, and the form decides both the constructor's stat
     * values and which move table moves() returns.
     */
    public enum Form {SHIKAI, BANKAI}

    /**
     * Holds the selected move index in the item stack's own tag. GENERATED_TAG marks armor stacks
     * created by this class. The other keys are stored per player inside the compound that
     * hyorinmaruData returns.
     */
    private static final String MODE_TAG = "HyorinmaruMode";
    private static final String ROOT_TAG = "VoidScytheHyorinmaruBankai";
    private static final String ACTIVE_TAG = "Active";
    private static final String END_TICK_TAG = "EndTick";
    private static final String PREVIOUS_MAYFLY_TAG = "PreviousMayfly";
    private static final String MASK_REMOVED_TAG = "MaskRemoved";
    private static final String GENERATED_TAG = "HyorinmaruBankaiGenerated";
    private static final String HEAD_TAG = "StoredHead";
    private static final String CHEST_TAG = "StoredChest";
    private static final String LEGS_TAG = "StoredLegs";
    private static final String FEET_TAG = "StoredFeet";

    /**
     * 20 * 120 = 2400 game ticks, which is two minutes at 20 ticks per second; it is added to the
     * current game time to form the end tick.
     */
    private static final int BANKAI_DURATION_TICKS = 20 * 120;
    /**
     * 180 ticks is the lifetime of wall ice; Sennen Hyoro adds 60 (240 ticks) and Hyoten Hyakkaso
     * adds 80 (260 ticks).
     */
    private static final int TEMP_ICE_TICKS = 20 * 9;

    /**
     * The color components are red, green and blue in the 0 to 1 range, and the last argument is
     * the particle scale.
     */
    private static final DustParticleOptions ICE_BLUE = new DustParticleOptions(new Vector3f(0.35F, 0.85F, 1.0F), 1.0F);
    private static final DustParticleOptions ICE_PALE = new DustParticleOptions(new Vector3f(0.66F, 0.96F, 1.0F), 1.25F);

    /**
     * One list serves every player and every dimension, because each entry carries its own
     * dimension key; placeTemporaryIce fills it and tickTemporaryIce drains it.
     */
    private static final List<TemporaryIce> TEMPORARY_ICE = new ArrayList<>();

    /**
     * The array index is what MODE_TAG stores, and usePrimary dispatches on the name string, so
     * renaming an entry also needs the matching switch case renamed. The number is the cooldown in
     * ticks passed to AbilityCooldowns.start.
     */
    private static final Move[] SHIKAI_MOVES = {
            new Move("Ice Dragon", 90),
            new Move("Woven Ice Wall", 140),
            new Move("Bankai: Daiguren Hyorinmaru", 260),
            new Move("Tenso Jurin", 1500)
    };

    /**
     * This table has six entries against Shikai's four, so an index saved in one form is wrapped
     * by currentMode when read in the other.
     */
    private static final Move[] BANKAI_MOVES = {
            new Move("Daiguren Ice Dragon", 120),
            new Move("Woven Ice Wall", 140),
            new Move("Tenso Jurin", 1500),
            new Move("Sennen Hyoro", 220),
            new Move("Hyoten Hyakkaso", 520),
            new Move("End Bankai", 80)
    };

    private final Form form;

    /**
     * Bankai uses attack modifier 8 and speed -2.25, against 6 and -2.35 for Shikai, on top of the
     * netherite tier; durability is 2100 or 1650 and rarity is epic.
     */
    public HyorinmaruItem(Form form) {
        super(Tiers.NETHERITE,
                form == Form.BANKAI ? 8 : 6,
                form == Form.BANKAI ? -2.25F : -2.35F,
                new Item.Properties()
                        .m_41487_(1)
                        .m_41503_(form == Form.BANKAI ? 2100 : 1650)
                        .m_41486_()
                        .m_41497_(Rarity.EPIC));
        this.form = form;
    }

    public Form form() {
        return form;
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Only the item type is compared, so tag writes such as a new move index don't replay the
        // equip animation, while a Shikai-to-Bankai swap does.
        return slotChanged || oldStack.m_41720_() != newStack.m_41720_();
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // The client side just reports success; every effect runs in the server-side call.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(held);
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19098_(held);
        if (!LegendaryAccess.isAllowed(serverPlayer)) {
            LegendaryAccess.denyWithMessage(serverPlayer);
            return InteractionResultHolder.m_19100_(held);
        }
        // Sneak-use cycles the selected move instead of casting, the same action useSecondary
        // performs.
        if (serverPlayer.m_6144_()) {
            cycleMove(serverPlayer, held);
            return InteractionResultHolder.m_19090_(held);
        }
        // The success result wraps the stack now in the hand rather than held, because activating
        // or ending Bankai replaces the hand item during usePrimary.
        return usePrimary(serverPlayer, hand, held)
                ? InteractionResultHolder.m_19096_(serverPlayer.m_21120_(hand))
                : InteractionResultHolder.m_19100_(held);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Whatever denyWithMessage returns becomes this method's result.
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);

        // currentMode wraps the stored index, so a stale or out-of-range value still selects a
        // valid move.
        Move move = moves()[currentMode(stack)];
        // A move on cooldown returns false silently; no message is sent and the cooldown is not
        // restarted.
        if (AbilityCooldowns.isOnCooldown(player, stack, move.name)) return false;

        // Dispatch is by name, so Woven Ice Wall and Tenso Jurin share code across both forms,
        // with the wall enlarged when this instance is Bankai; an unmatched name yields false.
        boolean used = switch (move.name) {
            case "Ice Dragon" -> castIceDragon(player, false);
            case "Daiguren Ice Dragon" -> castIceDragon(player, true);
            case "Woven Ice Wall" -> castIceWall(player, form == Form.BANKAI);
            case "Bankai: Daiguren Hyorinmaru" -> activateBankai(player, hand, stack);
            case "Tenso Jurin" -> castTensoJurin(player);
            case "Sennen Hyoro" -> castSennenHyoro(player);
            case "Hyoten Hyakkaso" -> castHyotenHyakkaso(player);
            case "End Bankai" -> endBankai(player, hand, stack);
            default -> false;
        };

        // Every named branch above returns true, so any move that gets past the cooldown check
        // starts its cooldown and shows its name in bold on the action bar.
        if (used) {
            AbilityCooldowns.start(player, stack.m_41720_(), move.name, move.cooldownTicks);
            player.m_5661_(Component.m_237113_(move.name)
                    .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
        }
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        // Always reports the input as handled, even though only the move index changed.
        cycleMove(player, stack);
        return true;
    }

    @Override
    public boolean useSwap(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        // The swap key toggles form: a Bankai instance reverts and a Shikai instance activates.
        // Unlike the Bankai move chosen through usePrimary, this path checks no cooldown.
        return form == Form.BANKAI ? endBankai(player, hand, stack) : activateBankai(player, hand, stack);
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return moves().length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // An out-of-range index yields an empty name instead of throwing.
        return index >= 0 && index < moves().length ? moves()[index].name : "";
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return currentMode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        if (!LegendaryAccess.isAllowed(player)) return LegendaryAccess.denyWithMessage(player);
        // The bounds check comes before the write, so the index stored here is valid for this form
        // at the moment it is written.
        if (index < 0 || index >= moves().length) return false;
        stack.m_41784_().m_128405_(MODE_TAG, index);
        player.m_5661_(Component.m_237113_("Hyorinmaru: " + moves()[index].name)
                .m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The translation key is built as item.voidscythe.<name>.tooltip, with the name taken from
        // registryName().
        tooltip.add(Component.m_237115_("item.voidscythe." + registryName() + ".tooltip")
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237113_("Move: " + getAbilityName(stack, currentMode(stack)))
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Primary: use selected ice move. Secondary or sneak use: switch. R: Bankai/revert.")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Only the Bankai form renders with the enchantment glint.
        return form == Form.BANKAI;
    }

    private boolean activateBankai(ServerPlayer player, InteractionHand hand, ItemStack oldStack) {
        // Player state is set first, so the worn armor and flight permission are recorded before
        // the generated pieces replace them. The new Bankai stack starts at move 0 and carries
        // none of the Shikai stack's tag data, unlike the copy made in transformHeld.
        activateBankaiState(player);

        ItemStack bankai = new ItemStack(ModItems.BANKAI_HYORINMARU.get());
        bankai.m_41784_().m_128405_(MODE_TAG, 0);
        player.m_21008_(hand, bankai);

        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), ModSounds.HYORINMARU_DAIGUREN.get(), SoundSource.PLAYERS, 2.35F, 1.0F);
        level.m_5594_(null, player.m_20183_(), ModSounds.HYORINMARU_ICY_WIND.get(), SoundSource.PLAYERS, 1.0F, 0.7F);
        // This is a 130-particle burst at radius 1.9, larger than the 42 at 1.0 used when
        // reverting.
        spawnAura(level, player, 130, 1.9);
        player.m_5661_(Component.m_237113_("Bankai. Daiguren Hyorinmaru.")
                .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD), true);
        return true;
    }

    private boolean endBankai(ServerPlayer player, InteractionHand hand, ItemStack oldStack) {
        // State is reverted before the sword swap, so armor and flight are already back when the
        // Shikai stack appears. If no Bankai state is active, deactivateBankai returns early, but
        // the sword is still swapped.
        deactivateBankai(player, true);
        transformHeld(player, hand, oldStack, ModItems.SHIKAI_HYORINMARU.get(), "Daiguren Hyorinmaru recedes.");
        return true;
    }

    private static void activateBankaiState(ServerPlayer player) {
        CompoundTag bankai = hyorinmaruData(player);
        // Armor and the earlier flight permission are saved only when no Bankai is active. Without
        // this guard, activating again would overwrite the stored real armor with the generated
        // pieces. The end tick is always reset to now + 2400, so a repeat activation restarts the
        // timer.
        if (!bankai.m_128471_(ACTIVE_TAG)) {
            storeArmor(player, EquipmentSlot.HEAD, HEAD_TAG);
            storeArmor(player, EquipmentSlot.CHEST, CHEST_TAG);
            storeArmor(player, EquipmentSlot.LEGS, LEGS_TAG);
            storeArmor(player, EquipmentSlot.FEET, FEET_TAG);
            bankai.m_128379_(PREVIOUS_MAYFLY_TAG, player.m_150110_().f_35936_);
        }
        bankai.m_128379_(ACTIVE_TAG, true);
        bankai.m_128379_(MASK_REMOVED_TAG, false);
        bankai.m_128356_(END_TICK_TAG, player.m_9236_().m_46467_() + BANKAI_DURATION_TICKS);
        equipBankaiArmor(player);
        equipBankaiMask(player);
        setBankaiFlight(player, true);
    }

    /**
     * Runs every server player tick; the early return keeps players without an active Bankai
     * untouched.
     */
    private static void tickBankai(ServerPlayer player) {
        CompoundTag bankai = hyorinmaruData(player);
        if (!bankai.m_128471_(ACTIVE_TAG)) return;

        // Flight is turned back on each tick in case anything else cleared it.
        setBankaiFlight(player, true);
        // Unlike the other three slots, the head is not forced back. If the generated helmet is
        // gone, only MASK_REMOVED is set and the slot keeps whatever the player put there.
        if (!isGenerated(player.m_6844_(EquipmentSlot.HEAD), ModItems.HYORINMARU_BANKAI_HELMET.get())) {
            bankai.m_128379_(MASK_REMOVED_TAG, true);
        }
        enforceBankaiArmor(player, EquipmentSlot.CHEST, ModItems.HYORINMARU_WINGS_CHESTPLATE.get());
        enforceBankaiArmor(player, EquipmentSlot.LEGS, ModItems.HYORINMARU_WINGS_LEGGINGS.get());
        enforceBankaiArmor(player, EquipmentSlot.FEET, ModItems.HYORINMARU_WINGS_BOOTS.get());
        // Passing false keeps stray generated Bankai helmets in the inventory while removing loose
        // copies of the other generated pieces, including a generated hollow mask.
        cleanupGeneratedInventory(player, false);

        // Uses the player's own tick counter. The 30-tick slowness applied there outlasts the
        // 10-tick interval, so targets that stay close remain slowed without a gap.
        if (player.f_19797_ % 10 == 0) applyBankaiPassive(player);

        // A missing end-tick key reads as 0, which ends the state on the next tick.
        if (player.m_9236_().m_46467_() >= bankai.m_128454_(END_TICK_TAG)) {
            deactivateBankai(player, true);
            // The weapon is replaced after the state reverts, searching both hands and then the
            // inventory, because the Bankai sword may no longer be in the hand that cast it.
            replaceBankaiWeapon(player);
            player.m_5661_(Component.m_237113_("Daiguren Hyorinmaru's ice flowers fade.")
                    .m_130940_(ChatFormatting.AQUA), true);
        }
    }

    /**
     * Both callers shown pass restoreArmor as true. The early return makes a second call a no-op,
     * so calling it again after a revert restores nothing twice.
     */
    private static void deactivateBankai(Player player, boolean restoreArmor) {
        CompoundTag bankai = hyorinmaruData(player);
        if (!bankai.m_128471_(ACTIVE_TAG)) return;

        bankai.m_128379_(ACTIVE_TAG, false);
        // The active flag is cleared before restoring, so the same-tick tickBankai path cannot
        // re-enforce armor during the revert.
        restoreFlight(player, bankai);
        if (restoreArmor) {
            restoreArmor(player, EquipmentSlot.HEAD, HEAD_TAG);
            restoreArmor(player, EquipmentSlot.CHEST, CHEST_TAG);
            restoreArmor(player, EquipmentSlot.LEGS, LEGS_TAG);
            restoreArmor(player, EquipmentSlot.FEET, FEET_TAG);
        }
        // Passing true also sweeps away generated helmets left in the inventory, so no generated
        // piece outlives the state.
        cleanupGeneratedInventory(player, true);
        // Only END_TICK and MASK_REMOVED are removed here; restoreArmor removes each stored-armor
        // key and restoreFlight removes PREVIOUS_MAYFLY.
        bankai.m_128473_(MASK_REMOVED_TAG);
        bankai.m_128473_(END_TICK_TAG);
    }

    private static void transformHeld(ServerPlayer player, InteractionHand hand, ItemStack oldStack, Item newItem, String message) {
        ItemStack next = new ItemStack(newItem);
        // The old tag is copied in full, and only the move index is reset to 0 because the two
        // move tables differ in length.
        if (oldStack.m_41782_()) next.m_41751_(oldStack.m_41784_().m_6426_());
        next.m_41784_().m_128405_(MODE_TAG, 0);
        player.m_21008_(hand, next);

        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), ModSounds.HYORINMARU_ICY_WIND.get(), SoundSource.PLAYERS, 1.0F, 1.1F);
        spawnAura(level, player, 42, 1.0);
        player.m_5661_(Component.m_237113_(message).m_130940_(ChatFormatting.AQUA), true);
    }

    /**
     * Used on timeout, when the Bankai sword may not be in the hand that cast it. The main hand is
     * checked first, then the off hand, then the rest of the inventory; otherwise a fresh Shikai is
     * added to the inventory, or dropped if it doesn't fit. The new stack carries none of the old
     * tag data.
     */
    private static void replaceBankaiWeapon(Player player) {
        if (player.m_21205_().m_150930_(ModItems.BANKAI_HYORINMARU.get())) {
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SHIKAI_HYORINMARU.get()));
        } else if (player.m_21206_().m_150930_(ModItems.BANKAI_HYORINMARU.get())) {
            player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.SHIKAI_HYORINMARU.get()));
        } else {
            // Only the main inventory list is searched. The first Bankai sword found is replaced
            // and the method returns at once, so any further copies are left as they are.
            for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
                if (player.m_150109_().f_35974_.get(i).m_150930_(ModItems.BANKAI_HYORINMARU.get())) {
                    player.m_150109_().f_35974_.set(i, new ItemStack(ModItems.SHIKAI_HYORINMARU.get()));
                    return;
                }
            }
            if (!player.m_36356_(new ItemStack(ModItems.SHIKAI_HYORINMARU.get()))) {
                player.m_36176_(new ItemStack(ModItems.SHIKAI_HYORINMARU.get()), false);
            }
        }
    }

    private static void equipBankaiArmor(Player player) {
        // These slots are overwritten directly, without moving their contents; activateBankaiState
        // saved them just before on first activation.
        player.m_8061_(EquipmentSlot.CHEST, generated(ModItems.HYORINMARU_WINGS_CHESTPLATE.get()));
        player.m_8061_(EquipmentSlot.LEGS, generated(ModItems.HYORINMARU_WINGS_LEGGINGS.get()));
        player.m_8061_(EquipmentSlot.FEET, generated(ModItems.HYORINMARU_WINGS_BOOTS.get()));
    }

    private static void equipBankaiMask(Player player) {
        player.m_8061_(EquipmentSlot.HEAD, generated(ModItems.HYORINMARU_BANKAI_HELMET.get()));
    }

    private static ItemStack generated(Item item) {
        // GENERATED_TAG is what isGenerated and isAnyGeneratedBankaiArmor look for; the vanilla
        // Unbreakable flag stops the pieces losing durability.
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128379_(GENERATED_TAG, true);
        stack.m_41784_().m_128379_("Unbreakable", true);
        return stack;
    }

    private static void enforceBankaiArmor(Player player, EquipmentSlot slot, Item item) {
        ItemStack current = player.m_6844_(slot);
        // If the slot already holds the matching generated piece, nothing happens. A real item is
        // returned to the inventory, or dropped when it doesn't fit, before being overwritten. A
        // different generated piece is simply discarded by the overwrite.
        if (isGenerated(current, item)) return;
        if (!current.m_41619_() && !isAnyGeneratedBankaiArmor(current) && !player.m_36356_(current.m_41777_())) {
            player.m_36176_(current.m_41777_(), false);
        }
        player.m_8061_(slot, generated(item));
    }

    private static void storeArmor(Player player, EquipmentSlot slot, String key) {
        // Whatever is worn is serialized, an empty slot included, so restoreArmor later puts back
        // exactly that, including emptiness.
        hyorinmaruData(player).m_128365_(key, player.m_6844_(slot).m_41739_(new CompoundTag()));
    }

    private static void restoreArmor(Player player, EquipmentSlot slot, String key) {
        CompoundTag bankai = hyorinmaruData(player);
        ItemStack current = player.m_6844_(slot);
        // A non-generated item worn at revert time, such as something put on during Bankai, is
        // moved to the inventory or dropped first, while generated pieces vanish with the
        // overwrite. A missing key restores an empty slot, and the key is removed so a repeat call
        // finds nothing.
        if (!current.m_41619_() && !isAnyGeneratedBankaiArmor(current) && !player.m_36356_(current.m_41777_())) {
            player.m_36176_(current.m_41777_(), false);
        }
        ItemStack stored = bankai.m_128441_(key) ? ItemStack.m_41712_(bankai.m_128469_(key)) : ItemStack.f_41583_;
        player.m_8061_(slot, stored);
        bankai.m_128473_(key);
    }

    private static boolean isGenerated(ItemStack stack, Item item) {
        // Requires the exact item plus the marker, so an ordinary copy of the same armor item
        // never counts as generated.
        return !stack.m_41619_() && stack.m_150930_(item)
                && stack.m_41782_() && stack.m_41783_().m_128471_(GENERATED_TAG);
    }

    private static boolean isAnyGeneratedBankaiArmor(ItemStack stack) {
        // Matches any of five items carrying the marker, including the hollow mask, which no code
        // in this class equips.
        return stack.m_41782_() && stack.m_41783_().m_128471_(GENERATED_TAG)
                && (stack.m_150930_(ModItems.HYORINMARU_HOLLOW_MASK.get())
                || stack.m_150930_(ModItems.HYORINMARU_BANKAI_HELMET.get())
                || stack.m_150930_(ModItems.HYORINMARU_WINGS_CHESTPLATE.get())
                || stack.m_150930_(ModItems.HYORINMARU_WINGS_LEGGINGS.get())
                || stack.m_150930_(ModItems.HYORINMARU_WINGS_BOOTS.get()));
    }

    // Removes generated bankai pieces from the inventory; the mask is only removed when includeMask is set.
    private static void cleanupGeneratedInventory(Player player, boolean includeMask) {
        for (int i = 0; i < player.m_150109_().f_35974_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35974_.get(i);
            // includeMask exempts only the Bankai helmet, so a generated hollow mask is cleared in
            // both modes. Matches become empty stacks in place, and no item is dropped.
            if (isAnyGeneratedBankaiArmor(stack) && (includeMask || !stack.m_150930_(ModItems.HYORINMARU_BANKAI_HELMET.get()))) {
                player.m_150109_().f_35974_.set(i, ItemStack.f_41583_);
            }
        }
        // The same rule is applied to the inventory's second stack list.
        for (int i = 0; i < player.m_150109_().f_35976_.size(); i++) {
            ItemStack stack = player.m_150109_().f_35976_.get(i);
            if (isAnyGeneratedBankaiArmor(stack) && (includeMask || !stack.m_150930_(ModItems.HYORINMARU_BANKAI_HELMET.get()))) {
                player.m_150109_().f_35976_.set(i, ItemStack.f_41583_);
            }
        }
    }

    private static void setBankaiFlight(Player player, boolean enabled) {
        // Only ever grants permission, so passing false does nothing. The abilities update is sent
        // only when the flag actually flips, which keeps the per-tick call cheap.
        if (enabled && !player.m_150110_().f_35936_) {
            player.m_150110_().f_35936_ = true;
            player.m_6885_();
        }
    }

    private static void restoreFlight(Player player, CompoundTag bankai) {
        boolean previous = bankai.m_128471_(PREVIOUS_MAYFLY_TAG);
        // Creative and spectator players keep their current flight settings. Otherwise mayfly
        // returns to the value saved at activation, and a player who could not fly before is also
        // taken out of flight. A missing saved flag reads as false, which revokes flight.
        if (!player.m_150110_().f_35937_ && !player.m_5833_()) {
            player.m_150110_().f_35936_ = previous;
            if (!previous) player.m_150110_().f_35935_ = false;
            player.m_6885_();
        }
        // The saved flag is removed even when the restore was skipped, so the next activation
        // records a fresh value.
        bankai.m_128473_(PREVIOUS_MAYFLY_TAG);
    }

    private static void applyBankaiPassive(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.m_9236_();
        spawnAura(level, player, 10, 0.75);
        // The box is the player's bounding box grown by 2.5 in every direction. The freeze update
        // adds 80 frozen ticks per pass but caps the total at 40 past the entity's freeze
        // threshold. With the usual threshold of 140, three passes give 80, 160, then 180.
        AABB area = player.m_20191_().m_82400_(2.5);
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, entity -> canHit(player, entity))) {
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, 2, false, true));
            target.m_146917_(Math.min(target.m_146891_() + 80, target.m_146888_() + 40));
        }
    }

    private static boolean castIceDragon(ServerPlayer player, boolean bankai) {
        ServerLevel level = player.m_284548_();
        // The ray starts one block in front of the eyes along the normalized look vector.
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 start = player.m_146892_().m_82549_(look.m_82490_(1.0));
        // Bankai doubles the damage (16 against 8) and widens the beam: range 18 against 12,
        // half-width 2.4 against 1.45, and stronger slowness and freeze.
        double range = bankai ? 18.0 : 12.0;
        double width = bankai ? 2.4 : 1.45;
        float damage = bankai ? 16.0F : 8.0F;

        level.m_5594_(null, player.m_20183_(), ModSounds.HYORINMARU_ICE_BLAST.get(), SoundSource.PLAYERS,
                bankai ? 1.25F : 1.0F, bankai ? 0.75F : 1.05F);
        spawnIceLine(level, start, look, range, bankai);

        // One damage source attributed to the player is reused for every target.
        DamageSource source = level.m_269111_().m_269075_(player);
        for (LivingEntity target : collectLineTargets(level, player, start, look, range, width)) {
            target.m_6469_(source, damage);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, bankai ? 120 : 80, bankai ? 3 : 1, false, true));
            target.m_146917_(Math.min(target.m_146891_() + (bankai ? 140 : 80), target.m_146888_() + (bankai ? 80 : 40)));
            // The push follows only the horizontal look components plus a fixed 0.18 lift. Setting
            // the hurt-marked flag makes the new velocity reach clients.
            target.m_5997_(look.f_82479_ * (bankai ? 0.75 : 0.35), 0.18, look.f_82481_ * (bankai ? 0.75 : 0.35));
            target.f_19864_ = true;
        }
        return true;
    }

    private static boolean castIceWall(ServerPlayer player, boolean bankai) {
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_().m_82541_();
        // The right vector spans the wall's width. Because look keeps its pitch, aiming up or down
        // tilts each row of the wall.
        Vec3 right = stableRight(look);
        int length = bankai ? 9 : 6;
        int halfWidth = bankai ? 2 : 1;
        int height = bankai ? 4 : 3;

        // Rows run from 2 blocks ahead up to length blocks ahead, so the caster's own block stays
        // clear. Bankai gives 8 rows × 5 wide × 4 high = 160 placement attempts; Shikai gives 5 ×
        // 3 × 3 = 45.
        for (int forward = 2; forward <= length; forward++) {
            Vec3 center = player.m_20182_()
                    .m_82520_(0.0, 0.4, 0.0)
                    .m_82549_(look.m_82490_(forward));
            for (int x = -halfWidth; x <= halfWidth; x++) {
                for (int y = 0; y < height; y++) {
                    Vec3 pos = center.m_82549_(right.m_82490_(x)).m_82520_(0.0, y, 0.0);
                    placeTemporaryIce(level, BlockPos.m_274446_(pos), TEMP_ICE_TICKS);
                }
            }
        }

        // The particle line runs 2 blocks past the last row, and spawnIceLine draws four points
        // per block.
        spawnIceLine(level, player.m_146892_(), look, length + 2.0, bankai);
        level.m_5594_(null, player.m_20183_(), ModSounds.HYORINMARU_WOVEN_ICE_WALL.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        return true;
    }

    private static boolean castTensoJurin(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Sets the weather to rain for 1000 ticks without thunder.
        level.m_8606_(0, 1000, true, false);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12090_, SoundSource.PLAYERS, 1.4F, 1.35F);
        level.m_5594_(null, player.m_20183_(), ModSounds.HYORINMARU_ICY_WIND.get(), SoundSource.PLAYERS, 1.4F, 0.65F);

        Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
        // Draws 180 spiral points at 0.34 rad apart. The radius climbs from 1.5 to 1.5 + 23 × 0.48
        // = 12.54 and restarts every 24 points, while the height steps 0.35 through 9 levels.
        for (int i = 0; i < 180; i++) {
            double angle = i * 0.34;
            double radius = 1.5 + (i % 24) * 0.48;
            Vec3 point = center.m_82520_(Math.cos(angle) * radius, (i % 9) * 0.35, Math.sin(angle) * radius);
            level.m_8767_(ParticleTypes.f_175821_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.08, 0.02, 0.01);
            if (i % 4 == 0) level.m_8767_(ICE_PALE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }

        // The hit area is the caster's box grown by 12.5, a cube rather than a circle, so its
        // corners reach beyond the spiral's radius.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(12.5), entity -> canHit(player, entity))) {
            target.m_6469_(level.m_269111_().m_269075_(player), 8.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 180, 4, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 120, 1, false, true));
            target.m_146917_(Math.min(target.m_146891_() + 220, target.m_146888_() + 140));
        }
        return true;
    }

    private static boolean castSennenHyoro(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 start = player.m_146892_().m_82549_(look.m_82490_(1.0));
        // Takes the first entity in the order the line query returns, which need not be the
        // nearest. The query uses range 16 and half-width 2.5.
        LivingEntity primary = collectLineTargets(level, player, start, look, 16.0, 2.5).stream()
                .findFirst()
                .orElse(null);
        // With no target, the effect centers 8 blocks ahead along the look vector, raised 1; with
        // one, it centers at half the target's height.
        Vec3 center = primary == null
                ? player.m_20182_().m_82549_(look.m_82490_(8.0)).m_82520_(0.0, 1.0, 0.0)
                : primary.m_20182_().m_82520_(0.0, primary.m_20206_() * 0.5, 0.0);

        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2F, 0.65F);
        level.m_5594_(null, BlockPos.m_274446_(center), ModSounds.HYORINMARU_ICE_BLAST.get(), SoundSource.PLAYERS, 1.1F, 0.8F);

        // Draws three rings of radius 1.2, 1.95 and 2.7 with 32 points each. Every point gets a
        // column from 1 below the center up to 2 + ring above it, keeping only the heights where
        // (i + y + ring) % 3 == 0, about one in three. That ice lasts 240 ticks.
        for (int ring = 0; ring < 3; ring++) {
            double radius = 1.2 + ring * 0.75;
            for (int i = 0; i < 32; i++) {
                double angle = (Math.PI * 2.0 * i) / 32.0;
                Vec3 point = center.m_82520_(Math.cos(angle) * radius, ring * 0.3, Math.sin(angle) * radius);
                for (int y = -1; y <= 2 + ring; y++) {
                    if ((i + y + ring) % 3 == 0) {
                        placeTemporaryIce(level, BlockPos.m_274561_(point.f_82479_, center.f_82480_ + y, point.f_82481_), TEMP_ICE_TICKS + 60);
                    }
                }
                level.m_8767_(ParticleTypes.f_175821_, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.03, 0.12, 0.03, 0.01);
            }
        }

        // Hits every valid entity within a 3.5-block cube around the center, not just the primary
        // target.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(3.5), entity -> canHit(player, entity))) {
            target.m_6469_(level.m_269111_().m_269075_(player), 14.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 4, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 100, 1, false, true));
            target.m_146917_(Math.min(target.m_146891_() + 240, target.m_146888_() + 160));
        }
        return true;
    }

    private static boolean castHyotenHyakkaso(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // The center is 6 blocks along the look direction and 1 block up.
        Vec3 center = player.m_20182_().m_82549_(player.m_20154_().m_82541_().m_82490_(6.0)).m_82520_(0.0, 1.0, 0.0);
        level.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_144050_, SoundSource.PLAYERS, 1.5F, 0.55F);
        level.m_5594_(null, player.m_20183_(), ModSounds.HYORINMARU_ICY_WIND.get(), SoundSource.PLAYERS, 1.6F, 0.55F);

        // Draws 220 spiral points at 0.61 rad apart, with the radius cycling from 1.0 to 9.14
        // every 38 points. Every fifth point, 44 in total, places ice one block below the center's
        // height for 260 ticks.
        for (int i = 0; i < 220; i++) {
            double angle = i * 0.61;
            double radius = 1.0 + (i % 38) * 0.22;
            Vec3 point = center.m_82520_(Math.cos(angle) * radius, 0.5 + (i % 16) * 0.22, Math.sin(angle) * radius);
            level.m_8767_(ParticleTypes.f_175821_, point.f_82479_, point.f_82480_, point.f_82481_, 2, 0.05, 0.09, 0.05, 0.01);
            if (i % 5 == 0) {
                level.m_8767_(ICE_PALE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.02, 0.02, 0.0);
                placeTemporaryIce(level, BlockPos.m_274561_(point.f_82479_, center.f_82480_ - 1.0, point.f_82481_), TEMP_ICE_TICKS + 80);
            }
        }

        // The hit area is a cube grown 8.5 from the center, which reaches slightly less far than
        // the spiral's widest ring.
        for (LivingEntity target : level.m_6443_(LivingEntity.class, new AABB(center, center).m_82400_(8.5), entity -> canHit(player, entity))) {
            target.m_6469_(level.m_269111_().m_269075_(player), 12.0F);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 180, 5, false, true));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 140, 2, false, true));
            target.m_146917_(Math.min(target.m_146891_() + 300, target.m_146888_() + 180));
        }
        return true;
    }

    // Places ice and remembers the replaced block so it can be restored once the timer runs out.
    private static void placeTemporaryIce(ServerLevel level, BlockPos pos, int ticks) {
        BlockState original = level.m_8055_(pos);
        // Blocks that canReplaceWithIce rejects are left alone and not queued. The position is
        // stored as an immutable copy because the entry lives for many ticks.
        if (!canReplaceWithIce(original)) return;
        level.m_46597_(pos, Blocks.f_50354_.m_49966_());
        TEMPORARY_ICE.add(new TemporaryIce(level.m_46472_(), pos.m_7949_(), original, ticks));
    }

    private static boolean canReplaceWithIce(BlockState state) {
        // Accepts air, two specific blocks, and any block whose fluid is water and that has no
        // block entity, so a waterlogged block without a block entity also qualifies.
        return state.m_60795_()
                || state.m_60713_(Blocks.f_50125_)
                || state.m_60713_(Blocks.f_50191_)
                || (state.m_60819_().m_205070_(FluidTags.f_13131_) && !state.m_155947_());
    }

    private static List<LivingEntity> collectLineTargets(ServerLevel level, ServerPlayer player, Vec3 start, Vec3 look, double range, double width) {
        // The cheap box query uses the caster's box grown by range; the filter then keeps targets
        // near the ray. It projects the target's center onto the look vector. Example with range
        // 12 and width 1.45: a center 5 blocks ahead and 1 block to the side gives forward 5 and
        // distance 1. For a 0.6-wide target the limit is 1.45 + 0.3 = 1.75, so the target is hit.
        // Targets behind the start (forward < 0) are rejected.
        return level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(range), target -> {
            if (!canHit(player, target)) return false;
            Vec3 center = target.m_20191_().m_82399_();
            Vec3 toTarget = center.m_82546_(start);
            double forward = toTarget.m_82526_(look);
            if (forward < 0.0 || forward > range) return false;
            Vec3 closest = start.m_82549_(look.m_82490_(forward));
            return center.m_82554_(closest) <= width + target.m_20205_() * 0.5;
        });
    }

    private static boolean canHit(ServerPlayer player, LivingEntity target) {
        // Excludes the caster and dead entities, and includes players only when the server allows
        // PvP.
        return target != player && target.m_6084_() && (!(target instanceof Player) || player.f_8924_.m_129799_());
    }

    private static void spawnIceLine(ServerLevel level, Vec3 start, Vec3 look, double range, boolean bankai) {
        // Draws four points per block, for example range 12 gives 48 steps and 49 points, with an
        // extra blue dust on every other point.
        int steps = (int) (range * 4.0);
        for (int i = 0; i <= steps; i++) {
            double distance = i / 4.0;
            Vec3 pos = start.m_82549_(look.m_82490_(distance));
            double spread = bankai ? 0.28 : 0.14;
            level.m_8767_(ParticleTypes.f_175821_, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    bankai ? 5 : 3, spread, spread, spread, 0.025);
            if (i % 2 == 0) {
                level.m_8767_(ICE_BLUE, pos.f_82479_, pos.f_82480_, pos.f_82481_, 2, 0.04, 0.04, 0.04, 0.0);
            }
        }
    }

    private static void spawnAura(ServerLevel level, Player player, int count, double radius) {
        // Points are spread evenly around a circle, with the radius scaled by 0.55 to 0.91 over
        // each group of four and the height stepping 0.16 up to 1.12. Math.max guards the division
        // when count is 0.
        Vec3 center = player.m_20182_().m_82520_(0.0, 1.0, 0.0);
        for (int i = 0; i < count; i++) {
            double angle = (Math.PI * 2.0 * i) / Math.max(1, count);
            Vec3 point = center.m_82520_(
                    Math.cos(angle) * radius * (0.55 + (i % 4) * 0.12),
                    (i % 8) * 0.16,
                    Math.sin(angle) * radius * (0.55 + (i % 4) * 0.12));
            level.m_8767_(ParticleTypes.f_175821_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02, 0.05, 0.02, 0.01);
            if (i % 3 == 0) level.m_8767_(ICE_PALE, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    private Move[] moves() {
        return form == Form.BANKAI ? BANKAI_MOVES : SHIKAI_MOVES;
    }

    private int currentMode(ItemStack stack) {
        // floorMod keeps the result in range for any stored value. With Bankai's six moves, 7
        // gives 1 and -1 gives 5; with no tag the value reads as 0.
        return Math.floorMod(stack.m_41784_().m_128451_(MODE_TAG), moves().length);
    }

    private void cycleMove(ServerPlayer player, ItemStack stack) {
        // Wraps to the first move after the last, so Bankai index 5 goes to 0.
        int next = (currentMode(stack) + 1) % moves().length;
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_("Hyorinmaru: " + moves()[next].name)
                .m_130940_(ChatFormatting.AQUA), true);
    }

    private String registryName() {
        return form == Form.BANKAI ? "bankai_hyorinmaru" : "shikai_hyorinmaru";
    }

    private static Vec3 stableRight(Vec3 forward) {
        // The cross product of look with straight up gives a horizontal right vector; for look (0,
        // 0, 1) it is (-1, 0, 0). When looking straight up or down the product is near zero, so +X
        // is used instead of normalizing a zero vector.
        Vec3 right = forward.m_82537_(new Vec3(0.0, 1.0, 0.0));
        return right.m_82556_() < 0.001 ? new Vec3(1.0, 0.0, 0.0) : right.m_82541_();
    }

    // Bankai state lives in the player's persistent data under the "PlayerPersisted" compound.
    private static CompoundTag hyorinmaruData(Player player) {
        CompoundTag persistent = player.getPersistentData();
        // Reading a missing compound returns a new detached one, so it is put into the parent when
        // absent; otherwise later writes would be lost.
        CompoundTag persisted = persistent.m_128469_("PlayerPersisted");
        if (!persistent.m_128441_("PlayerPersisted")) persistent.m_128365_("PlayerPersisted", persisted);
        CompoundTag root = persisted.m_128469_(ROOT_TAG);
        if (!persisted.m_128441_(ROOT_TAG)) persisted.m_128365_(ROOT_TAG, root);
        return root;
    }

    /**
     * The name serves as both the display text and the dispatch and cooldown key, and
     * cooldownTicks is passed to AbilityCooldowns.start.
     */
    private record Move(String name, int cooldownTicks) {}

    /**
     * Records one replaced block: its dimension, position, original state and remaining ticks.
     * Only the tick counter changes after creation.
     */
    private static final class TemporaryIce {
        private final ResourceKey<Level> dimension;
        private final BlockPos pos;
        private final BlockState original;
        private int ticks;

        private TemporaryIce(ResourceKey<Level> dimension, BlockPos pos, BlockState original, int ticks) {
            this.dimension = dimension;
            this.pos = pos;
            this.original = original;
            this.ticks = ticks;
        }

        private boolean tick(MinecraftServer server) {
            // Pre-decrement means an entry created with 180 ticks finishes on its 180th call. The
            // original is put back only if the block is still the placed ice, so a block changed
            // since is left alone. The entry is dropped even when the dimension isn't loaded.
            if (--ticks > 0) return false;
            ServerLevel level = server.m_129880_(dimension);
            if (level != null && level.m_8055_(pos).m_60713_(Blocks.f_50354_)) {
                level.m_46597_(pos, original);
            }
            return true;
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs only in the END phase and only for server players, so Bankai state changes happen
        // on the server side.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.player instanceof ServerPlayer player) tickBankai(player);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Ice timers advance once per server tick, in the END phase, regardless of which players
        // are online.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        if (server != null) tickTemporaryIce(server);
    }

    private static void tickTemporaryIce(MinecraftServer server) {
        Iterator<TemporaryIce> iterator = TEMPORARY_ICE.iterator();
        while (iterator.hasNext()) {
            TemporaryIce ice = iterator.next();
            // Removes finished entries through the iterator, which avoids a
            // concurrent-modification error while the list is being walked.
            if (ice.tick(server)) iterator.remove();
        }
    }
}
