/*
 * Stores SDT state that the network code receives for an entity id. It writes the meter, the
 * active flag and the dante flag into that entity's persistent data. For the local player it also
 * keeps the meter in a static field, which the HUD reads.
 */
package com.sysalix.voidscythe.v6.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class VergilSdtClientState {
    private VergilSdtClientState() {}

    /**
     * Starts at 0 and only changes when an update arrives for the local player's own entity id.
     */
    private static float localMeter;

    public static void apply(int entityId, float meter, boolean active, boolean dante) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a client level the whole update is dropped, including the local meter.
        if (minecraft.f_91073_ == null) return;
        Entity entity = minecraft.f_91073_.m_6815_(entityId);
        if (entity != null) {
            entity.getPersistentData().m_128350_("voidscythe:vergil_sdt_meter", meter);
            entity.getPersistentData().m_128379_("voidscythe:vergil_sdt_active", active);
            entity.getPersistentData().m_128379_("voidscythe:sdt_dante", dante);
        }
        // Updates for other entities only change their persistent data and leave the local meter
        // unchanged.
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_19879_() == entityId) {
            localMeter = meter;
        }
    }

    public static float localMeter() {
        return localMeter;
    }
}
