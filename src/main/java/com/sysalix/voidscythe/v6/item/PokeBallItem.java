/*
 * Throwable item that spawns a PokeBallProjectile from the held stack, then names and describes
 * the stack differently depending on whether its tag records a captured entity. isFilled is the
 * shared test: the stack must have a tag, and CAPTURED_ENTITY must be stored with tag type 10, the
 * compound type in Minecraft's NBT format. CAPTURED_NAME supplies the text shown for a filled
 * ball. The projectile is only created when level.f_46443_ is false, while the stack shrink and
 * the item cooldown run in both cases.
 */
package com.sysalix.voidscythe.v6.item;

import com.sysalix.voidscythe.v6.entity.PokeBallProjectile;
import com.sysalix.voidscythe.v6.registry.V6Entities;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class PokeBallItem extends Item {
    /**
     * These keys are read by isFilled, m_7626_ and m_7373_ on the ball's own stack.
     */
    public static final String CAPTURED_ENTITY = "CapturedEntity",
            CAPTURED_NAME = "CapturedName";

    public PokeBallItem(Properties properties) {
        super(properties);
    }

    public static boolean isFilled(ItemStack stack) {
        return stack.m_41782_() && stack.m_41783_().m_128425_(CAPTURED_ENTITY, 10);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            PokeBallProjectile ball = new PokeBallProjectile(V6Entities.POKE_BALL.get(),
                    player, level);
            // The stack is handed to the projectile here, before the shrink further down runs.
            ball.m_37446_(stack.m_255036_(1));
            ball.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0f, 1.35f, 0.7f);
            level.m_7967_(ball);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12473_, SoundSource.PLAYERS,
                    0.7f, 1.15f);
        }
        // The held stack loses one item unless player.m_150110_().f_35937_ is set. This line sits
        // outside the f_46443_ check, so it runs on both sides.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        // The cooldown of 8 is applied even on the side that spawned no projectile.
        player.m_36335_().m_41524_(this, 8);
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // A filled ball shows the base translated name, then " • ", then the stored CAPTURED_NAME.
        // An empty ball falls back to the default name.
        return isFilled(stack)
                ? Component.m_237115_(this.m_5524_()).m_7220_(Component.m_237113_(" • "))
                .m_7220_(Component.m_237113_(stack.m_41783_().m_128461_(CAPTURED_NAME)))
                : super.m_7626_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The filled and empty tooltips differ only in their first lines; the companion-command
        // hint is added in both cases.
        if (isFilled(stack)) {
            tooltip.add(Component.m_237113_("Contains: " + stack.m_41783_().m_128461_(CAPTURED_NAME)).m_130940_(ChatFormatting.AQUA));
            tooltip.add(Component.m_237113_("Throw to release your companion").m_130940_(ChatFormatting.GRAY));
        } else tooltip.add(Component.m_237113_("Throw at a weakened mob to capture it").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Right-click a released companion: Follow / Stay / Wander").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
