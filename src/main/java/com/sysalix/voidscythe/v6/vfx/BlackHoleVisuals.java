/*
 * Spawns an item display entity showing the black-hole model item at a point and tracks it in a
 * static list by dimension name, UUID and expiry game time. At the end of each server tick, tick
 * finds each entry's level and entity, turns the display, and discards it once the level's game
 * time reaches the expiry. Entries whose level or entity can't be found are dropped without
 * discarding anything. onJoin cancels tagged displays that come back from disk, so those untracked
 * leftovers never reappear.
 */
package com.sysalix.voidscythe.v6.vfx;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class BlackHoleVisuals {
    private static final List<Tracked> ACTIVE = new ArrayList<>();

    public static void spawn(ServerLevel level, Vec3 center, int lifetime) {
        Display.ItemDisplay display = new Display.ItemDisplay(EntityType.f_268643_, level);
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("item", new ItemStack(VfxRegistries.BLACK_HOLE_MODEL.get()).m_41739_(new CompoundTag()));
        tag.m_128359_("item_display", "fixed");
        display.m_20258_(tag);
        display.m_7678_(center.f_82479_, center.f_82480_, center.f_82481_, 0.0F, 0.0F);
        // The tag is what onJoin checks to recognize these displays after a chunk reload.
        display.m_20049_("voidscythe_vfx_black_hole");
        if (level.m_7967_(display)) {
            // Tracked only if the level accepted the entity. Expiry is absolute game time: spawned
            // at time 1000 with lifetime 60, it is discarded at the first tick end where time is
            // at least 1060.
            ACTIVE.add(new Tracked(level.m_46472_().m_135782_().toString(), display.m_20148_(), level.m_46467_() + lifetime));
        }
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Iterator<Tracked> it = ACTIVE.iterator();
        while (it.hasNext()) {
            Tracked data = it.next();
            // Picks the level whose dimension location string equals the stored one, or null when
            // the server has no levels or none match.
            ServerLevel level = event.getServer().m_129785_().iterator().hasNext()
                    ? java.util.stream.StreamSupport.stream(event.getServer().m_129785_().spliterator(), false)
                    .filter(candidate -> candidate.m_46472_().m_135782_().toString().equals(data.dimension)).findFirst().orElse(null)
                    : null;
            if (level == null) { it.remove(); continue; }
            Entity entity = level.m_8791_(data.id);
            if (entity == null) { it.remove(); continue; }
            // Adds 5 degrees per tick, so the display makes a full turn every 72 ticks.
            entity.m_146922_(entity.m_146908_() + 5.0F);
            if (level.m_46467_() >= data.expires) { entity.m_146870_(); it.remove(); }
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Displays reloaded from a saved chunk are no longer tracked, so they are not re-added.
        if (event.loadedFromDisk() && event.getEntity().m_19880_().contains("voidscythe_vfx_black_hole")) event.setCanceled(true);
    }

    private record Tracked(String dimension, UUID id, long expires) {}

    private BlackHoleVisuals() {}
}
