/*
 * Drives a single-stack, multi-move item, with the selected move index stored in the stack's tag.
 * Using the item on the server runs usePrimary. usePrimary reads the index, refuses the move while
 * its cooldown runs or while TechniqueSuppressionSystem suppresses the player, dispatches to
 * JacobLadderSystem or AngelTechniqueSystem, and starts the cooldown only if the move reports
 * success. useSecondary and selectAbility change the stored index and show the new move name above
 * the hotbar. The client side adds a GeckoLib renderer and an idle animation controller that
 * depends on a static display context.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.client.renderer.AngelTrumpetItemRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public class AngelTrumpetItem extends Item implements LegendaryAbilityItem, GeoItem {
    private static final String MODE_TAG = "VoidScytheAngelTrumpetMode";

    public static final String JACOBS_LADDER = "Jacob's Ladder";
    public static final String MAXIMUM_OUTPUT = "Maximum Output: Jacob's Ladder";
    public static final String DISINTEGRATION = "Disintegration";
    public static final String TRUMPET_LOCK = "Trumpet Lock";
    public static final String HEAVENLY_VERDICT = "Heavenly Verdict";
    public static final String PURIFYING_HALO = "Purifying Halo";
    public static final String ANGEL_DOMAIN = "Angel Domain";

    /**
     * Array order fixes each move's index: getAbilityName, the cooldown lookup in usePrimary and
     * the switch in useSelectedMove all rely on the same positions. ANGEL_DOMAIN is 120 * 20 =
     * 2400 ticks, which is two minutes at 20 ticks per second.
     */
    private static final Move[] MOVES = {
        new Move(JACOBS_LADDER, JacobLadderSystem.Variant.NORMAL.cooldownTicks),
        new Move(MAXIMUM_OUTPUT, JacobLadderSystem.Variant.MAXIMUM.cooldownTicks),
        new Move(DISINTEGRATION, JacobLadderSystem.Variant.DISINTEGRATION.cooldownTicks),
        new Move(TRUMPET_LOCK, 360),
        new Move(HEAVENLY_VERDICT, 520),
        new Move(PURIFYING_HALO, 680),
        new Move(ANGEL_DOMAIN, 120 * 20)
    };

    private record Move(String name, int cooldownTicks) {
    }

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * One static field is shared by every instance and is set only through getTransformType. The
     * idle animation stays stopped until it is non-null.
     */
    public static ItemDisplayContext transformType;

    public AngelTrumpetItem(Properties properties) {
        // The properties limit the stack size to 1 and make the item fire resistant.
        super(properties.m_41487_(1).m_41486_());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Abilities run only on the logical server; the client just returns the stack.
        if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer) {
            usePrimary(serverPlayer, hand, stack);
        }
        // The result marks success on the client and consume on the server, so the hand swings
        // only client-side.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public boolean usePrimary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        int selected = mode(stack);
        String ability = getAbilityName(stack, selected);
        // The cooldown check comes before the suppression check, so a move on cooldown fails
        // silently, with no suppression message.
        if (AbilityCooldowns.isOnCooldown(player, stack, ability)) {
            return false;
        }

        if (TechniqueSuppressionSystem.isSuppressed(player)) {
            player.m_5661_(Component.m_237113_("Your Angel technique is suppressed")
                    .m_130940_(ChatFormatting.YELLOW), true);
            return false;
        }

        // The cooldown starts only when the move reports success, so a failed attempt costs
        // nothing.
        boolean used = useSelectedMove(player, selected);
        if (used) {
            AbilityCooldowns.start(player, stack, ability, MOVES[selected].cooldownTicks);
        }
        return used;
    }

    @Override
    public boolean useSecondary(ServerPlayer player, InteractionHand hand, ItemStack stack) {
        // The index wraps around, so from the last move (index 6) it goes to (6 + 1) % 7 = 0.
        int next = (mode(stack) + 1) % getAbilityCount(stack);
        stack.m_41784_().m_128405_(MODE_TAG, next);
        player.m_5661_(Component.m_237113_(getAbilityName(stack, next)).m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    @Override
    public int getAbilityCount(ItemStack stack) {
        return MOVES.length;
    }

    @Override
    public String getAbilityName(ItemStack stack, int index) {
        // floorMod maps any index into range, so -1 gives the last move, ANGEL_DOMAIN.
        return MOVES[Math.floorMod(index, getAbilityCount(stack))].name;
    }

    @Override
    public int getSelectedAbilityIndex(ItemStack stack) {
        return mode(stack);
    }

    @Override
    public boolean selectAbility(ServerPlayer player, InteractionHand hand, ItemStack stack, int index) {
        // An out-of-range index is wrapped, not rejected, so selecting 8 stores 1.
        int safe = Math.floorMod(index, getAbilityCount(stack));
        stack.m_41784_().m_128405_(MODE_TAG, safe);
        player.m_5661_(Component.m_237113_(getAbilityName(stack, safe)).m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Angel techniques, Jacob's Ladder variants, and a vanilla-friendly domain.")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Move: " + getAbilityName(stack, mode(stack))).m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237113_("Secondary: switch Angel Trumpet moves.").m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        super.initializeClient(consumer);
        // The renderer is built once per extensions object and reused for every render call.
        consumer.accept(new IClientItemExtensions() {
            private final BlockEntityWithoutLevelRenderer renderer = new AngelTrumpetItemRenderer();

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return renderer;
            }
        });
    }

    public void getTransformType(ItemDisplayContext context) {
        transformType = context;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller is given 0 transition ticks, so the idle loop starts without blending.
        controllers.add(new AnimationController<>(this, "idleController", 0, this::idlePredicate));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * The loop plays only after a display context has been recorded; until then the controller
     * stops.
     */
    private PlayState idlePredicate(AnimationState<AngelTrumpetItem> state) {
        if (transformType != null) {
            state.getController().setAnimation(RawAnimation.begin().thenLoop("idle"));
            return PlayState.CONTINUE;
        }
        return PlayState.STOP;
    }

    private static int mode(ItemStack stack) {
        // A stack with no tag, or no mode entry, means move 0. A stored value is wrapped into 0..6
        // before use.
        return stack.m_41782_() ? Math.floorMod(stack.m_41783_().m_128451_(MODE_TAG), MOVES.length) : 0;
    }

    /**
     * selected always comes from mode(), so it is already in range, and each case matches its
     * MOVES position.
     */
    private static boolean useSelectedMove(ServerPlayer player, int selected) {
        return switch (selected) {
            case 0 -> JacobLadderSystem.start(player, JacobLadderSystem.Variant.NORMAL);
            case 1 -> JacobLadderSystem.start(player, JacobLadderSystem.Variant.MAXIMUM);
            case 2 -> JacobLadderSystem.start(player, JacobLadderSystem.Variant.DISINTEGRATION);
            case 3 -> AngelTechniqueSystem.trumpetLock(player);
            case 4 -> AngelTechniqueSystem.heavenlyVerdict(player);
            case 5 -> AngelTechniqueSystem.purifyingHalo(player);
            case 6 -> AngelTechniqueSystem.openDomain(player);
            default -> JacobLadderSystem.start(player, JacobLadderSystem.Variant.NORMAL);
        };
    }
}
