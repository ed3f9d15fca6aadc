/*
 * Item that, when used, opens a music playlist screen on the client. On the server, players
 * rejected by LegendaryAccess get the denial message and a failing result. On the client, the
 * playlist screen class is reached only through reflection, and a red notice is shown if it cannot
 * be loaded. The tooltip uses two translation keys.
 */
package com.sysalix.voidscythe.item;

import com.sysalix.voidscythe.access.LegendaryAccess;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

public class FavoriteMusicDiscItem extends Item {
    public FavoriteMusicDiscItem(Item.Properties properties) {
        super(properties.m_41487_(1).m_41486_().m_41497_(Rarity.EPIC));
    }

    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The access check runs only on the server side; the client branch below does not consult
        // it.
        if (!level.m_5776_() && player instanceof ServerPlayer sp && !LegendaryAccess.isAllowed(sp)) {
            LegendaryAccess.denyWithMessage(sp);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (level.m_5776_()) {
            openPlaylistClient(player);
        }
        // Allowed server-side uses and client uses return the same result.
        return InteractionResultHolder.m_19090_(stack);
    }

    // Looked up reflectively so the client-only class is never loaded on a dedicated server.
    private static void openPlaylistClient(Player player) {
        try {
            Class.forName("com.sysalix.voidscythe.client.FavoriteMusicClient").getMethod("openPlaylist").invoke(null);
        } catch (ReflectiveOperationException | LinkageError exception) {
            player.m_5661_(Component.m_237113_("Favorite Music playlist is unavailable.").m_130940_(ChatFormatting.RED), true);
        }
    }

    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Both lines are translation keys, so their text comes from language files.
        tooltip.add(Component.m_237115_("item.voidscythe.favorite_music_disc.tooltip").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("item.voidscythe.favorite_music_disc.tooltip_2").m_130940_(ChatFormatting.GRAY));
    }
}
