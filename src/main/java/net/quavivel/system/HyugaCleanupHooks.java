/*
 * Resets Hyuga technique and Byakugan state for a player on logout, login, dimension change and
 * respawn; all four events go through one cleanup method. The cleanup calls forceDeactivate for
 * three techniques, writes cleared Byakugan flags through a synced entity tag, sends reset view
 * messages, strips the show-veins timer from Byakugan helmet stacks and removes one mob effect.
 */
package net.quavivel.system;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.quavivel.entity.EntityEightTrigrams;
import net.quavivel.entity.EntityHakkeshoKeiten;
import net.quavivel.entity.EntityLionfists;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.network.ByakuganViewSyncMessage;
import net.quavivel.procedure.ProcedureRenderView;
import net.quavivel.procedure.ProcedureSync;

/**
 * Hyuga-related cleanup on lifecycle events.
 *
 * Player logout / login / dim-change / respawn all trigger:
 *  - EC.forceDeactivate for the three Hyuga techniques (lion fists,
 *    eight trigrams, hakkesho kaiten).
 *  - Byakugan activation flag + FOV reset.
 *  - "Show Byakugan veins" timer on the helmet stack.
 *  - Removal of the night vision effect.
 */
@Mod.EventBusSubscriber(modid = "voidscythe")
public final class HyugaCleanupHooks {

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        cleanup(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        cleanup(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        cleanup(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        cleanup(event.getEntity());
    }

    /**
     * A null player is ignored, and the level check below returns before any deactivation or
     * packet is sent.
     */
    private static void cleanup(Player player) {
        if (player == null) return;
        if (player.m_9236_().m_5776_()) return;

        // EC techniques — server-side forceDeactivate ensures a stale-on state
        // can't survive these events.
        EntityLionfists.EC.forceDeactivate(player);
        EntityEightTrigrams.EC.forceDeactivate(player);
        EntityHakkeshoKeiten.EC.forceDeactivate(player);

        // Byakugan runtime state.
        clearByakuganRuntimeFlags(player);

        // Helmet "show veins" visual timer.
        clearByakuganVeinTags(player);

        player.m_21195_(MobEffects.f_19611_);
    }

    /**
     * The activation flag and FOV go out together through setAndSync, and then both view messages
     * are sent with zeroed values and the view turned off.
     */
    private static void clearByakuganRuntimeFlags(Player player) {
        CompoundTag tag = new CompoundTag();
        tag.m_128379_("byakugan_activated", false);
        tag.m_128347_("byakugan_fov", 0.0D);
        ProcedureSync.EntityNBTTag.setAndSync(player, tag);
        ProcedureRenderView.sendToPlayer(player, 0, 0, 0, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F);
        ByakuganViewSyncMessage.sendTo(player, false, 0.0F);
    }

    /**
     * The head-slot stack is edited in place, while a dojutsu slot stack is written back through
     * its reference only when a tag was actually removed.
     */
    private static void clearByakuganVeinTags(Player player) {
        clearVeins(player.m_6844_(EquipmentSlot.HEAD));
        for (DojutsuSlotInventory.StackRef ref : DojutsuSlotInventory.allRefs(player)) {
            ItemStack stack = ref.get();
            if (clearVeins(stack)) {
                ref.set(stack);
            }
        }
    }

    /**
     * Returns true only for a Byakugan helmet whose tag holds the timer key; other items, helmets
     * with no tag and helmets without the key are left untouched.
     */
    private static boolean clearVeins(ItemStack stack) {
        if (!stack.m_150930_(ModItems.BYAKUGAN_HELMET.get()) || !stack.m_41782_()) return false;
        if (!stack.m_41783_().m_128441_("ByakuganShowVeinsSeconds")) return false;
        stack.m_41783_().m_128473_("ByakuganShowVeinsSeconds");
        return true;
    }

    private HyugaCleanupHooks() {}
}
