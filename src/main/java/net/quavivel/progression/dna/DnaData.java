/*
 * Collects the DNA a player holds through sample and injection items. availableProfiles scans two
 * inventory lists and then the stack from m_21206_, keeping one profile per DNA id;
 * availableDnaIds and availableDnaIdSet are derived from that scan. The public set-based add
 * records only the cleaned id of a single stack.
 */
package net.quavivel.progression.dna;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.ItemDnaInjection;
import net.quavivel.item.ItemDnaSample;

public final class DnaData {
    private DnaData() {
    }

    /**
     * Ids keep the order in which each DNA was first met during the scan.
     */
    public static List<String> availableDnaIds(Player player) {
        List<String> ids = new ArrayList<>();
        for (DnaSampleProfile profile : availableProfiles(player)) {
            ids.add(profile.dnaId());
        }
        return ids;
    }

    public static Set<String> availableDnaIdSet(Player player) {
        return new LinkedHashSet<>(availableDnaIds(player));
    }

    public static List<DnaSampleProfile> availableProfiles(Player player) {
        Map<String, DnaSampleProfile> best = new LinkedHashMap<>();
        // A null player gives an empty list; either way the result is immutable.
        if (player == null) return List.of();
        for (ItemStack stack : player.m_150109_().f_35974_) add(best, stack);
        for (ItemStack stack : player.m_150109_().f_35975_) add(best, stack);
        add(best, player.m_21206_());
        return List.copyOf(best.values());
    }

    public static void add(Set<String> ids, ItemStack stack) {
        if (ids == null || stack == null || stack.m_41619_()) return;
        String id = "";
        if (stack.m_41720_() instanceof ItemDnaSample) id = ItemDnaSample.getDnaId(stack);
        else if (stack.m_41720_() instanceof ItemDnaInjection) id = ItemDnaInjection.getDnaId(stack);
        // What is added is the id returned by DnaRegistry.clean, not the raw value read from the
        // stack.
        if (DnaRegistry.exists(id)) ids.add(DnaRegistry.clean(id));
    }

    private static void add(Map<String, DnaSampleProfile> best, ItemStack stack) {
        if (best == null || stack == null || stack.m_41619_()) return;
        String id;
        float affinity;
        float stability;
        float chance;
        if (stack.m_41720_() instanceof ItemDnaSample) {
            id = ItemDnaSample.getDnaId(stack);
            affinity = ItemDnaSample.getAffinity(stack);
            stability = ItemDnaSample.getStability(stack);
            chance = ItemDnaSample.getSampleChance(stack);
        } else if (stack.m_41720_() instanceof ItemDnaInjection) {
            id = ItemDnaInjection.getDnaId(stack);
            affinity = ItemDnaInjection.getAffinity(stack);
            stability = ItemDnaInjection.getStability(stack);
            chance = ItemDnaInjection.getSampleChance(stack);
        } else {
            return;
        }
        // Unregistered ids are skipped before any comparison is made.
        if (!DnaRegistry.exists(id)) return;
        // The constructor order is id, affinity, chance, stability, which differs from the order
        // in which the values are read above.
        DnaSampleProfile candidate = new DnaSampleProfile(id, affinity, chance, stability);
        DnaSampleProfile current = best.get(candidate.dnaId());
        // A higher sample chance wins; with equal chance the higher affinity wins, and on a full
        // tie the first stack found stays. Example: two samples of one id at chance 0.10 with
        // affinity 0.5 and then 0.7 keep the second.
        if (current == null
                || candidate.sampleChance() > current.sampleChance()
                || candidate.sampleChance() == current.sampleChance() && candidate.affinity() > current.affinity()) {
            best.put(candidate.dnaId(), candidate);
        }
    }
}
