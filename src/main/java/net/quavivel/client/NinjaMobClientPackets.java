/*
 * Applies server sync data to ninja mobs on the client. Each handler looks up the entity id in the
 * current level and passes the data on only when the entity is an EntityNinjaMob.Base.
 */
package net.quavivel.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityNinjaMob;

public class NinjaMobClientPackets {
    private NinjaMobClientPackets() {}

    public static void handleInventory(int id, List<ItemStack> list) {
        Minecraft mc = Minecraft.m_91087_();
        // Data that arrives with no level, or for an id that is missing or of another type, is
        // ignored.
        if (mc.f_91073_ == null) {
            return;
        }
        Entity entity = mc.f_91073_.m_6815_(id);
        if (entity instanceof EntityNinjaMob.Base ninja) {
            ninja.applyInventorySync(list);
        }
    }

    public static void handleStandStill(int id, int ticks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) {
            return;
        }
        Entity entity = mc.f_91073_.m_6815_(id);
        if (entity instanceof EntityNinjaMob.Base ninja) {
            ninja.applyStandStillSync(ticks);
        }
    }
}
