/*
 * Implements a seven-move item that spends chakra and then spawns jutsu entities, a shadow clone,
 * or a ring of summoned beasts around the player. usePrimary reads the selected index from the
 * stack's tag, checks the cooldown, spends COSTS[index] and runs execute. When execute returns
 * false, the cost is restored and no cooldown starts. Some moves leave state behind: a rasengan
 * expiry in persistent player data, the rasengan entity id and size in the stack tag, and clone
 * ids appended to an int array in persistent data.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.AbilityCooldowns;
import com.sysalix.voidscythe.item.LegendaryAbilityItem;
import com.sysalix.voidscythe.v6.entity.MenmaRasenringuEntity;
import com.sysalix.voidscythe.v6.entity.NineMaskedBeastEntity;
import com.sysalix.voidscythe.v6.system.ChakraSystem;

import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.entity.EntityKageBunshin;
import net.quavivel.entity.EntityRasengan;
import net.quavivel.entity.EntityRasenshuriken;
import net.quavivel.entity.EntityTailedBeast;

public final class MenmaReleaseItem extends Item implements LegendaryAbilityItem {
    private static final String SELECTED = "MenmaMove";
    private static final String RASENGAN_UNTIL = "voidscythe:menma_rasengan_until";
    /**
     * Kept in the same order as COOLDOWNS and COSTS, which are indexed by the same wrapped
     * selection.
     */
    private static final String[] MOVES = {"Menma Rasengan", "Menma Rasenshuriken", "Menma Tailed Beast Bomb", "Menma Shadow Clone", "Rasenringu", "Dai Rasenringu", "Nine Masked Beasts"};
    private static final int[] COOLDOWNS = {50, 180, 240, 20, 100, 260, 300};
    private static final int[] COSTS = {15, 100, 65, 20, 45, 90, 160};

    public MenmaReleaseItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!LegendaryAccess.isAllowed(sp)) {
            LegendaryAccess.denyWithMessage(sp);
            return InteractionResultHolder.m_19100_(stack);
        }
        boolean ok = sp.m_6144_() ? useSecondary(sp, hand, stack) : usePrimary(sp, hand, stack);
        return ok ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        if (!LegendaryAccess.isAllowed(player)) {
            return LegendaryAccess.denyWithMessage(player);
        }
        int index = getSelectedAbilityIndex(stack);
        String ability = MOVES[index];
        if (AbilityCooldowns.isOnCooldown(player, stack, ability)) {
            return false;
        }
        if (!ChakraSystem.spendExact(player, COSTS[index])) {
            return false;
        }
        boolean executed = execute(player, stack, index);
        if (!executed) {
            ChakraSystem.restore(player, COSTS[index]);
            return false;
        }
        AbilityCooldowns.start(player, stack, ability, COOLDOWNS[index]);
        player.m_5661_(Component.m_237113_(ability).m_130944_(new ChatFormatting[]{ChatFormatting.DARK_PURPLE, ChatFormatting.BOLD}), true);
        return true;
    }

    private static boolean execute(ServerPlayer player, ItemStack stack, int index) {
        // Each case yields whether the move took effect, and usePrimary restores chakra on false;
        // an index outside 0 to 6 falls to the default and is treated as a failure.
        return switch (index) {
            case 0 -> {
                // Stores an expiry 140 above the current value from m_46467_, so a reading of 1000
                // stores 1140.
                player.getPersistentData().m_128356_(RASENGAN_UNTIL, player.m_284548_().m_46467_() + 140L);
                EntityRasengan.EC proxy = EntityRasengan.EC.Jutsu.createJutsu(player, 1.35F, stack, true);
                // The spawned entity's id and the 1.35 size are written into the stack tag, so the
                // item carries a reference to this rasengan.
                stack.m_41784_().m_128405_("RasenganEntityId", proxy.m_19879_());
                stack.m_41784_().m_128350_("RasenganSize", 1.35F);
                yield true;
            }
            case 1 -> {
                SoundEvent ev = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("quavivel", "rasenshuriken"));
                // A sound that is not registered is simply skipped; the shuriken still spawns and
                // the move still succeeds.
                if (ev != null) {
                    player.m_9236_().m_5594_(null, player.m_20183_(), ev, SoundSource.PLAYERS, 5.0F, 1.0F);
                }
                player.m_9236_().m_7967_(new EntityRasenshuriken.EC(player, 1.8F));
                yield true;
            }
            case 2 -> {
                player.m_9236_().m_7967_(new EntityTailedBeast.EntityTailBeastBall(player, 3.25F, 650.0F));
                yield true;
            }
            // This case can fail when the clone cannot be added to the level, in which case
            // usePrimary restores the 20 chakra.
            case 3 -> spawnShadowClone(player);
            case 4 -> {
                // Both ring moves spawn the same entity type and differ only in this boolean:
                // false here for index 4, true in case 5.
                player.m_9236_().m_7967_(new MenmaRasenringuEntity(player.m_9236_(), player, false));
                yield true;
            }
            case 5 -> {
                player.m_9236_().m_7967_(new MenmaRasenringuEntity(player.m_9236_(), player, true));
                yield true;
            }
            // Yields true when dismissing as well as when summoning, so a dismissal also costs 160
            // chakra and starts the 300 cooldown.
            case 6 -> toggleNineMaskedBeasts(player);
            default -> false;
        };
    }

    private static boolean toggleNineMaskedBeasts(ServerPlayer player) {
        List<NineMaskedBeastEntity> existing = NineMaskedBeastEntity.owned(player);
        // Any existing owned beasts make this use a dismissal: every one is removed and nothing
        // new spawns.
        if (!existing.isEmpty()) {
            existing.forEach(Entity::m_146870_);
            player.m_5661_(Component.m_237113_("Nine Masked Beasts dismissed."), true);
            return true;
        }
        double baseY = player.m_20186_();
        for (int i = 0; i < 9; i++) {
            // Spaces the nine beasts 40 degrees apart on a circle of radius 4.2. For i = 2 the
            // angle is 80 degrees, giving offsets of about 0.73 in x and 4.14 in z and a yaw of
            // -80.
            double angle = Math.PI * 2.0D * i / 9.0D;
            NineMaskedBeastEntity beast = new NineMaskedBeastEntity(player.m_9236_(), player, i);
            beast.m_7678_(player.m_20185_() + Math.cos(angle) * 4.2D, baseY, player.m_20189_() + Math.sin(angle) * 4.2D, (float) Math.toDegrees(-angle), 0.0F);
            player.m_9236_().m_7967_(beast);
        }
        // Draws nine concentric rings just above the player's position. Ring r has 10r points at
        // radius 0.48r, running from 10 points at 0.48 to 90 points at 4.32, for 450 particles in
        // all.
        for (int ring = 1; ring <= 9; ring++) {
            int points = ring * 10;
            for (int i = 0; i < points; i++) {
                double angle = Math.PI * 2.0D * i / points;
                double radius = ring * 0.48D;
                player.m_284548_().m_8767_(ParticleTypes.f_123745_, player.m_20185_() + Math.cos(angle) * radius, player.m_20186_() + 0.08D, player.m_20189_() + Math.sin(angle) * radius, 1, 0.0D, 0.0D, 0.0D, 0.0D);
            }
        }
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_11868_, SoundSource.PLAYERS, 2.0F, 0.65F);
        player.m_5661_(Component.m_237113_("Nine Mask Svaha: Nine Masked Beasts!"), true);
        return true;
    }

    public static boolean spawnShadowClone(ServerPlayer player) {
        EntityKageBunshin.getLiveClones(player);
        EntityKageBunshin.EC clone = new EntityKageBunshin.EC(player);
        Vec3 look = player.m_20154_();
        // Horizontal vector perpendicular to the look direction, so the clone appears beside the player.
        Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        // The vector (-z, 0, x) collapses when the look is straight up or down, so it falls back
        // to the x axis. Otherwise it is normalized so the side offset is always 1.25. For a look
        // of (0, 0, 1), the clone lands 1.25 toward negative x.
        if (right.m_82556_() < 0.0001D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.m_82541_();
        }
        clone.m_6034_(player.m_20185_() + right.f_82479_ * 1.25D, player.m_20186_(), player.m_20189_() + right.f_82481_ * 1.25D);
        // When the level rejects the clone, no id is recorded, and false lets usePrimary restore
        // the chakra.
        if (!player.m_284548_().m_7967_(clone)) {
            return false;
        }
        // Appends the new id and keeps the earlier ones, so [12, 40] becomes [12, 40, 77].
        int[] current = player.getPersistentData().m_128465_("KageBunshinEntityId");
        int[] updated = Arrays.copyOf(current, current.length + 1);
        updated[current.length] = clone.m_19879_();
        player.getPersistentData().m_128385_("KageBunshinEntityId", updated);
        return true;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // Advancing by one wraps from the last move, index 6, back to 0 inside selectAbility.
        return selectAbility(player, hand, stack, getSelectedAbilityIndex(stack) + 1);
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        return MOVES[Math.floorMod(index, MOVES.length)];
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        // floorMod maps any stored value into 0 to 6; for example, 9 reads as 2 and -1 reads as 6.
        return Math.floorMod(stack.m_41784_().m_128451_(SELECTED), MOVES.length);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        int selected = Math.floorMod(index, MOVES.length);
        stack.m_41784_().m_128405_(SELECTED, selected);
        player.m_5661_(Component.m_237113_("Menma: " + MOVES[selected]).m_130940_(ChatFormatting.DARK_PURPLE), true);
        return true;
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.voidscythe.menma_release.tooltip").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Move: " + MOVES[getSelectedAbilityIndex(stack)]).m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237113_("Primary: use move. Secondary or sneak right-click: switch move.").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
