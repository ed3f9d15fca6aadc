/*
 * Hollowfication awakening item with a GeckoLib-animated look. A right-click runs on the server
 * only: players who fail the access check get a denial message, and anyone else is handed to
 * HollowficationSystem.beginAwakening, whose answer decides success or failure. On the client, the
 * hand renderer comes from the item's client extension. That renderer reads animation state from
 * this item's instance cache, and the cache is driven by one looping controller.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.v6.client.HogyokuRenderer;
import com.sysalix.voidscythe.v6.system.HollowficationSystem;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Hogyoku: using it starts the Hollowfication awakening (HollowficationSystem.beginAwakening),
 * which rolls or applies the player's mask when it finishes. It is not used up, so it can awaken
 * again. Drawn by HogyokuRenderer with a looping idle animation.
 */
public final class HogyokuItem extends Item implements GeoItem {
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    /**
     * Per-item animation state for GeckoLib; getAnimatableInstanceCache hands back this same
     * cache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public HogyokuItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client reports success so the hand swings, but leaves the outcome to the server.
        if (level.f_46443_) return InteractionResultHolder.m_19092_(stack, true);
        // On the server, a player that is not a ServerPlayer gets a plain pass.
        if (!(player instanceof ServerPlayer serverPlayer)) return InteractionResultHolder.m_19098_(stack);
        // Denied players get the message and a fail, and no awakening is attempted.
        if (!LegendaryAccess.isAllowed(serverPlayer)) {
            LegendaryAccess.denyWithMessage(serverPlayer);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Consume when the system accepts the awakening, fail otherwise; the stack is never shrunk
        // here.
        return HollowficationSystem.beginAwakening(serverPlayer)
                ? InteractionResultHolder.m_19090_(stack) : InteractionResultHolder.m_19100_(stack);
    }

    @Override public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Awakens Hollowfication and a Hollow mask.").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Right-click: awaken | M: toggle mask | Shift + M: Vasto Lorde").m_130940_(ChatFormatting.DARK_GRAY));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Held per extension instance, so each call after the first returns the same renderer.
            private BlockEntityWithoutLevelRenderer renderer;
            @Override public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on first use, so the renderer is never made on a server.
                if (renderer == null) renderer = new HogyokuRenderer();
                return renderer;
            }
        });
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // A transition length of zero starts the idle loop with no blend from any earlier
        // animation.
        controllers.add(new AnimationController<>(this, "idle", 0, state -> state.setAndContinue(IDLE)));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }
}
