/*
 * At the end of each server-side player tick, lets a permitted player fly while holding a
 * legendary weapon in either hand, and takes flight away once they stop. Flight is removed only if
 * this mod granted it. A flag in the player's persistent data records that grant. When either of
 * the two mode checks at the top is true, only the flag is cleared and the abilities are left to
 * that mode. isLegendaryWeapon here uses its own list of item classes and registry entries rather
 * than ModItems.isLegendaryWeapon.
 */
package com.sysalix.voidscythe.event;

import com.sysalix.voidscythe.access.LegendaryAccess;
import com.sysalix.voidscythe.item.BlueFlameScytheItem;
import com.sysalix.voidscythe.item.EaItem;
import com.sysalix.voidscythe.item.EclipseKatanaItem;
import com.sysalix.voidscythe.item.ExcaliburItem;
import com.sysalix.voidscythe.item.GateKeyItem;
import com.sysalix.voidscythe.item.KingOfCursesItem;
import com.sysalix.voidscythe.item.ReawakenWeaponItem;
import com.sysalix.voidscythe.item.SixEyesLimitlessItem;
import com.sysalix.voidscythe.item.VoidScytheItem;
import com.sysalix.voidscythe.registry.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "voidscythe", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class LegendaryFlightEvents {
    // Marks flight that this mod enabled, so only that flight is taken away again.
    private static final String GRANTED_FLIGHT_TAG = "VoidScytheGrantedFlight";

    private LegendaryFlightEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts once per tick, after the player update, and only for server players; the tick event
        // also fires in the START phase.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_ || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        // Keeping the flag here would later let the else-branch remove flight the mod did not turn
        // on, so it is dropped before returning.
        if (player.m_7500_() || player.m_5833_()) {
            player.getPersistentData().m_128473_(GRANTED_FLIGHT_TAG);
            return;
        }

        // Access is checked first, so a player without permission counts as not holding a weapon
        // and loses flight the mod granted.
        boolean holdingLegendaryWeapon = LegendaryAccess.isAllowed(player)
                && (isLegendaryWeapon(player.m_21205_()) || isLegendaryWeapon(player.m_21206_()));
        boolean grantedByMod = player.getPersistentData().m_128471_(GRANTED_FLIGHT_TAG);

        if (holdingLegendaryWeapon) {
            // If flight is already allowed from any source, nothing is written and the flag stays
            // as it was. Flight from elsewhere therefore stays unmarked and is never revoked here.
            if (!player.m_150110_().f_35936_) {
                player.m_150110_().f_35936_ = true;
                // Every change to the abilities is followed by this call so the new values reach
                // the player.
                player.m_6885_();
                // Set only when this mod turns flight on, so flight from another source is never
                // marked; persistent data keeps it through relog.
                player.getPersistentData().m_128379_(GRANTED_FLIGHT_TAG, true);
            }
        } else if (grantedByMod) {
            player.m_150110_().f_35936_ = false;
            // The second ability field is cleared along with the first, so the player does not
            // keep that state after losing permission.
            player.m_150110_().f_35935_ = false;
            player.m_6885_();
            player.getPersistentData().m_128473_(GRANTED_FLIGHT_TAG);
        }
    }

    /**
     * Item classes match whole types at once. The named registry entries count only when the item
     * is also a ReawakenWeaponItem, so an item equal to one of those entries but of another class
     * returns false.
     */
    private static boolean isLegendaryWeapon(ItemStack stack) {
        if (stack.m_41619_()) {
            return false;
        }
        Item item = stack.m_41720_();
        return item instanceof GateKeyItem
                || item instanceof EaItem
                || item instanceof VoidScytheItem
                || item instanceof BlueFlameScytheItem
                || item instanceof SixEyesLimitlessItem
                || item instanceof KingOfCursesItem
                || item instanceof EclipseKatanaItem
                || item instanceof ExcaliburItem
                || ((item == ModItems.KYOKA_SUIGETSU.get()
                || item == ModItems.MURCIELAGO.get()
                || item == ModItems.LANZA_DEL_RELAMPAGO.get()
                || item == ModItems.CROSS_OF_SCAFFOLD.get()
                || item == ModItems.CROSS_OF_SCAFFOLD_2.get()
                || item == ModItems.CROSS_OF_SCAFFOLD_3.get()
                || item == ModItems.INVERTED_ZANGETSU_SHIKAI.get()
                || item == ModItems.INVERTED_TENSA_ZANGETSU.get()
                || item == ModItems.DANGAI_TENSA_ZANGETSU.get()
                || item == ModItems.PANTERA.get()
                || item == ModItems.TIBURON.get()
                || item == ModItems.SLIME_SWORD.get()
                || item == ModItems.LUNAR_BLADE.get()
                || item == ModItems.QUESTION_SCHRIFT.get()
                || item == ModItems.BOOK_OF_END.get()
                || item == ModItems.ZOMBIE_SCHRIFT.get()
                || item == ModItems.FEAR_SCHRIFT.get()
                || item == ModItems.BALANCE_SCHRIFT.get()
                || item == ModItems.GLUTTON_SCHRIFT.get()
                || item == ModItems.OVERKILL_SCHRIFT.get()
                || item == ModItems.HEAT_SCHRIFT.get()
                || item == ModItems.THUNDER_SCHRIFT.get()
                || item == ModItems.VENUZDONOA.get()
                || item == ModItems.IRON_SCHRIFT.get())
                && item instanceof ReawakenWeaponItem);
    }
}
