/*
 * Supplies the Hyuga-specific rows of the inspection HUD. appliesTo admits an observer only when
 * DojutsuEye resolves to the Hyuga lineage, and contribute then writes into the shared
 * InspectBuild. A creature target gets one absent-network row and nothing else. Any other target
 * has its sealed tenketsu mask stored, an optional chakra-flow row from addFlow, and finally a
 * network row graded by how many points are sealed. InspectBuild.add silently drops rows once
 * MAX_ROWS is reached.
 */
package net.quavivel.inspect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.quavivel.Chakra;
import net.quavivel.combat.tenketsu.TenketsuPoint;
import net.quavivel.combat.tenketsu.TenketsuSystem;
import net.quavivel.item.ItemJutsu;

public final class ByakuganInspectProvider implements InspectProvider {

    public static final String KEY_NETWORK = "hud.quavivel.inspect.network";
    private static final String NETWORK_SEALED  = "hud.quavivel.inspect.network.sealed";
    private static final String NETWORK_STABLE  = "hud.quavivel.inspect.network.stable";
    private static final String NETWORK_STRAINED = "hud.quavivel.inspect.network.strained";
    /** Makhluk biasa: tanpa jaringan tenketsu yang bisa dibaca. */
    private static final String NETWORK_ABSENT  = "hud.quavivel.inspect.network.absent";
    /** Tenseigan: keadaan aliran chakra target. */
    public static final String KEY_FLOW = "hud.quavivel.inspect.flow";
    private static final String FLOW_FOCUSED  = "hud.quavivel.inspect.flow.focused";
    private static final String FLOW_DISRUPTED = "hud.quavivel.inspect.flow.disrupted";
    private static final String FLOW_LOW      = "hud.quavivel.inspect.flow.low";
    private static final String FLOW_STABLE   = "hud.quavivel.inspect.flow.stable";

    private static final int COLOR_SEALED   = -2070705;
    private static final int COLOR_STRAINED = -1587081;
    private static final int COLOR_STABLE   = -7350618;
    private static final int COLOR_ABSENT   = -6642516;
    private static final int COLOR_FLOW     = -12203777;

    @Override
    public int priority() {
        return 30;
    }

    @Override
    public boolean appliesTo(ServerPlayer observer, LivingEntity target) {
        // Only the observer's eye is checked, never the target's. A Byakugan with Rinnesharingan
        // active resolves to RINNE_SHARINGAN, which is in the Uchiha lineage, so that observer
        // gets none of these rows.
        return DojutsuEye.of(observer).isHyuga();
    }

    @Override
    public void contribute(ServerPlayer observer, LivingEntity target, InspectBuild out) {
        if (InspectTargets.kindOf(target) == InspectTargets.Kind.CREATURE) {
            out.add(InspectRow.translated(KEY_NETWORK, NETWORK_ABSENT, COLOR_ABSENT));
            return;
        }
        // The mask is metadata rather than a row, so it is stored even when the row limit has
        // already been reached.
        out.tenketsu(TenketsuSystem.sealedMask(target));
        // Tenseigan ke atas: baris aliran chakra.
        if (DojutsuEye.of(observer).atLeast(DojutsuEye.TENSEIGAN)) {
            addFlow(target, out);
        }
        int sealed = TenketsuSystem.sealedCount(target);
        // With N entries in TenketsuPoint.ALL, N sealed points give the sealed row, 3 sealed
        // points give the literal text "3 / N", and 0 gives the stable row.
        if (sealed >= TenketsuPoint.ALL.length) {
            out.add(InspectRow.translated(KEY_NETWORK, NETWORK_SEALED, COLOR_SEALED));
        } else if (sealed > 0) {
            out.add(InspectRow.literal(KEY_NETWORK,
                    sealed + " / " + TenketsuPoint.ALL.length, COLOR_STRAINED));
        } else {
            out.add(InspectRow.translated(KEY_NETWORK, NETWORK_STABLE, COLOR_STABLE));
        }
    }

    private void addFlow(LivingEntity target, InspectBuild out) {
        Chakra.Pathway pathway = Chakra.pathway(target);
        // A missing pathway or a non-positive max means no flow row at all. The max check also
        // keeps the ratio below from dividing by zero.
        if (pathway == null || pathway.getMax() <= 0) return;
        // Urutan: segel tenketsu menang, lalu segel tangan / jutsu yang sedang dipakai,
        // baru rendah-tidaknya chakra.
        String state;
        int color;
        // One sealed point is enough for the disrupted state, even while the network row still
        // shows only a partial count.
        if (TenketsuSystem.isAnySealed(target)) {
            state = FLOW_DISRUPTED;
            color = COLOR_SEALED;
        } else if (ItemJutsu.isStoredHandSignCastValid(target)
                || target.m_6117_()
                        && target.m_21211_().m_41720_() instanceof ItemJutsu.Base) {
            // Because && binds tighter than ||, this state needs either a valid stored hand-sign
            // cast, or m_6117_ being true together with an ItemJutsu.Base item in the stack from
            // m_21211_.
            state = FLOW_FOCUSED;
            color = COLOR_FLOW;
        } else if (pathway.getAmount() / pathway.getMax() <= 0.25) {
            // Chosen when the amount divided by the max is at most 0.25; for example, 20 of 100
            // gives 0.2 and the low state.
            state = FLOW_LOW;
            color = COLOR_STRAINED;
        } else {
            state = FLOW_STABLE;
            color = COLOR_FLOW;
        }
        out.add(InspectRow.translated(KEY_FLOW, state, color));
    }
}
