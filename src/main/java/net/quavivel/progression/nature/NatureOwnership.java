package net.quavivel.progression.nature;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuPouchInventory;
import net.quavivel.system.clan.ClanDefinition;

import org.slf4j.Logger;

/**
 * The per-player scan: detect which natures the player has, and how they are progressing.
 *
 * <p>A nature is <b>owned</b> when EITHER the player's clan has that nature on its natural
 * list OR they hold a jutsu item carrying it.
 *
 * <p>Progression is read from the <b>jutsu items the player is actually carrying or wearing</b>
 * ({@code ItemJutsu.Base}) — its XP, its external required XP, its per-jutsu state and its
 * affinity flag. A clan natural with no jutsu item has no per-jutsu breakdown.
 */
public final class NatureOwnership {

    private static final String MODID = "quavivel";
    private static final Logger LOG = LogUtils.getLogger();

    /** Per-nature accumulator while scanning one player's inventory. */
    private static final class Merge {
        private final List<ItemJutsu.JutsuEnum> list;
        private final int[] xp;
        private final int[] req;
        private final boolean[] enabled;
        private boolean affinity;

        /**
         * The three arrays are sized from the first stack's jutsu list and index-aligned with it;
         * later stacks of the same nature only fill up to this length.
         */
        private Merge(List<ItemJutsu.JutsuEnum> list) {
            this.list = list;
            this.xp = new int[list.size()];
            this.req = new int[list.size()];
            this.enabled = new boolean[list.size()];
        }
    }

    /** Last log time per player, so the scan log is throttled. */
    private static final java.util.Map<UUID, Long> LAST_LOG = new java.util.HashMap<>();
    private static final long LOG_INTERVAL_MS = 5000L;

    /** Owned nature ids (for {@link net.quavivel.progression.nature.NatureContext}) plus full card progress. */
    public record Result(List<String> ownedIds, List<NatureProgress> progress) {}

    private NatureOwnership() {}

    public static Result scan(ServerPlayer player, ClanDefinition clan) {
        Set<String> clanNatures = new HashSet<>();
        if (clan != null) {
            for (String id : clan.naturalezas()) {
                if (NatureRegistry.exists(id)) clanNatures.add(id);
            }
        }

        Map<String, Merge> merges = new HashMap<>();
        if (player != null) {
            for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.allRefs(player)) {
                ItemStack stack = ref.get();
                // Empty slots and non-jutsu items are skipped before any lookup, so idForItem is
                // only asked about jutsu items.
                if (stack.m_41619_() || !(stack.m_41720_() instanceof ItemJutsu.Base base)) continue;
                String id = NatureItems.idForItem(stack.m_41720_());
                if (id == null) continue;
                // Skip jutsu bound to another player; owner-less jutsu are still counted.
                java.util.UUID owner = base.getOwnerId(stack);
                // The owner id is compared with the scanning player's UUID; a jutsu with no owner
                // is credited to whoever carries it.
                if (owner != null && !owner.equals(player.m_20148_())) continue;
                accumulate(merges, id, base, stack);
            }
        }

        List<NatureProgress> progress = new ArrayList<>(NatureRegistry.all().size());
        List<String> ownedIds = new ArrayList<>();
        for (NatureDefinition def : NatureRegistry.all()) {
            String id = def.id();
            Merge m = merges.get(id);
            // Affinity from any single carried stack of the nature is enough to mark the whole
            // nature mastered.
            boolean affinity = m != null && m.affinity;
            boolean clanMastered = clanNatures.contains(id);
            boolean mastered = clanMastered || affinity;
            // A nature is owned when mastered or when at least one qualifying stack was found,
            // even if that stack has no enabled jutsu.
            boolean owned = mastered || m != null;
            int unlocked = 0;
            long xpSum = 0L;
            List<NatureProgress.JutsuProgress> jutsus;
            int total;
            if (m != null) {
                total = m.list.size();
                jutsus = new ArrayList<>(total);
                for (int i = 0; i < total; i++) {
                    int jutsuXp = m.xp[i];
                    int req = m.req[i];
                    // Clamped so a sum of many large per-jutsu XP values cannot exceed int range
                    // before the cast below; for example Integer.MAX_VALUE plus 10 stays
                    // Integer.MAX_VALUE.
                    xpSum = Math.min(Integer.MAX_VALUE, xpSum + jutsuXp);
                    // A jutsu with no positive requirement never counts as unlocked, matching
                    // JutsuProgress.unlocked().
                    if (req > 0 && jutsuXp >= req) unlocked++;
                    jutsus.add(new NatureProgress.JutsuProgress(m.list.get(i).getTranslationKey(), jutsuXp, req));
                }
            } else {
                // Nothing carried: no per-jutsu breakdown, only the registered item's jutsu count.
                total = totalJutsus(id);
                jutsus = List.of();
            }
            // The cast is lossless because xpSum was capped at Integer.MAX_VALUE above.
            progress.add(new NatureProgress(id, owned, mastered, unlocked, total, (int) xpSum, jutsus));
            if (owned) ownedIds.add(id);
        }
        logScan(player, progress);
        return new Result(ownedIds, progress);
    }

    /** One throttled summary line per player so we can verify detection/XP from the log. */
    private static void logScan(ServerPlayer player, List<NatureProgress> progress) {
        long now = System.currentTimeMillis();
        // A null player shares the all-zero UUID slot, so all player-less scans are throttled
        // together.
        UUID id = player == null ? new UUID(0L, 0L) : player.m_20148_();
        Long last = LAST_LOG.get(id);
        // At most one log line per player every LOG_INTERVAL_MS; LAST_LOG entries are never
        // removed.
        if (last != null && now - last < LOG_INTERVAL_MS) return;
        LAST_LOG.put(id, now);
        StringBuilder sb = new StringBuilder("[nature] scan for ")
                .append(player == null ? "?" : player.m_36316_().getName()).append(": ");
        for (NatureProgress p : progress) {
            // Natures that are neither owned nor have XP are left out to keep the line short.
            if (!p.owned() && p.totalXp() <= 0) continue;
            sb.append(p.id()).append("{own=").append(p.owned())
              .append(",aff=").append(p.mastered())
              .append(",jutsu=").append(p.jutsusUnlocked()).append('/').append(p.jutsusTotal())
              .append(",xp=").append(p.totalXp()).append("} ");
        }
        LOG.info(sb.toString());
    }

    /** Owned natures only (a clan natural counts as owned). */
    public static List<String> detect(ServerPlayer player, ClanDefinition clan) {
        // Runs the full scan, including its throttled logging, and discards the progress list.
        return scan(player, clan).ownedIds();
    }

    private static void accumulate(Map<String, Merge> merges, String id, ItemJutsu.Base base, ItemStack stack) {
        List<ItemJutsu.JutsuEnum> list = base.getJutsuList();
        Merge m = merges.get(id);
        if (m == null) {
            m = new Merge(list);
            merges.put(id, m);
        }
        if (base.isAffinityExternal(stack)) m.affinity = true;
        // Bounds the loop by the merged array length, so a later stack with a longer jutsu list
        // cannot index past the first stack's arrays.
        int n = Math.min(list.size(), m.xp.length);
        for (int i = 0; i < n; i++) {
            ItemJutsu.JutsuEnum jutsu = list.get(i);
            if (!base.isJutsuEnabled(stack, jutsu)) continue; // only enabled jutsu
            m.enabled[i] = true;
            // Negative external XP is treated as zero.
            int xp = Math.max(0, base.getJutsuXpExternal(stack, jutsu));
            int req = base.getJutsuRequiredXpExternal(stack, jutsu);
            // A stack with no positive requirement never replaces stored progress, so that jutsu
            // keeps xp 0 and req 0 unless another stack supplies a pair.
            if (req > 0 && isBetterPairedProgress(xp, req, m.xp[i], m.req[i])) {
                // The client card only has one requirement field per jutsu. Keep the strongest
                // XP/requirement pair, not independently-maximized numbers from two stacks.
                m.xp[i] = xp;
                m.req[i] = req;
            }
        }
    }

    /**
     * Same-jutsu item stacks can be in different phases. Prefer the mastered one, otherwise compare
     * the ratio using cross multiplication, and on a tie the smaller requirement.
     */
    private static boolean isBetterPairedProgress(int candidateXp, int candidateReq,
                                                  int currentXp, int currentReq) {
        // An empty slot (no requirement stored yet) is always replaced.
        if (currentReq <= 0) return true;
        boolean candidateMastered = candidateXp >= candidateReq;
        boolean currentMastered = currentXp >= currentReq;
        if (candidateMastered != currentMastered) return candidateMastered;
        // Comparing xp/req ratios without division: 30/100 vs 20/50 becomes 30*50=1500 vs
        // 20*100=2000, so the current pair wins. Long math avoids int overflow.
        long candidateScaled = (long) candidateXp * currentReq;
        long currentScaled = (long) currentXp * candidateReq;
        if (candidateScaled != currentScaled) return candidateScaled > currentScaled;
        // On equal ratios the smaller requirement wins, e.g. 10/20 beats 50/100.
        return candidateReq < currentReq;
    }

    /** Total jutsu for a nature, read from its registered jutsu item (0 if none). */
    private static int totalJutsus(String id) {
        NatureItems.Entry entry = NatureItems.of(id);
        // Returns 0 when the nature has no registered item or that item is not a jutsu item.
        if (entry != null && entry.item().get() instanceof ItemJutsu.Base base) {
            return base.getJutsuList().size();
        }
        return 0;
    }
}
