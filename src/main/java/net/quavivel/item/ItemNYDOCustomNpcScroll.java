/*
 * Scroll item that sends a player to the custom NPC editor. On the server, the context-based use
 * first checks NYDOCustomNpcPermissions.canEdit. If that fails, it shows a denial message and
 * returns FAIL; otherwise it opens the create editor at a position taken from the context.
 * Interacting with an EntityNYDOCustomNpc instead opens the edit editor for that NPC. All editor
 * work is handed to NYDOCustomNpcEditorService, and the item keeps no state of its own.
 */
package net.quavivel.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.quavivel.customnpc.NYDOCustomNpcEditorService;
import net.quavivel.customnpc.NYDOCustomNpcPermissions;
import net.quavivel.entity.EntityNYDOCustomNpc;

public final class ItemNYDOCustomNpcScroll extends Item {
    public ItemNYDOCustomNpcScroll() {
        super(new Properties().m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        // Only a ServerPlayer reaches the permission check and the editor; any other player,
        // including a null one, falls through to the level-based result at the end.
        if (player instanceof ServerPlayer serverPlayer) {
            if (!NYDOCustomNpcPermissions.canEdit(serverPlayer)) {
                // The denial key is passed to m_5661_ with true, and FAIL is returned so no editor
                // opens.
                serverPlayer.m_5661_(Component.m_237115_("message.quavivel.nydo_custom_npc.denied"), true);
                return InteractionResult.FAIL;
            }
            // The position comes from the context values rather than from the player's own
            // position.
            BlockPos position = context.m_8083_().m_121945_(context.m_43719_());
            NYDOCustomNpcEditorService.openCreate(serverPlayer, position);
            return InteractionResult.CONSUME;
        }
        // Reached only without a ServerPlayer; the result is chosen from the level flag f_46443_.
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // Any other target returns PASS untouched.
        if (target instanceof EntityNYDOCustomNpc npc) {
            // Only this branch opens the editor, but the result below is computed from the same
            // f_46443_ flag either way.
            if (!player.m_9236_().f_46443_ && player instanceof ServerPlayer serverPlayer) {
                NYDOCustomNpcEditorService.openEdit(serverPlayer, npc);
            }
            return InteractionResult.m_19078_(player.m_9236_().f_46443_);
        }
        return InteractionResult.PASS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Two translatable lines resolved from these keys, colored dark purple and then dark gray.
        tooltip.add(Component.m_237115_("item.quavivel.nydo_custom_npc_scroll.tooltip").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("item.quavivel.nydo_custom_npc_scroll.command_only").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
