package net.quavivel.progression.nature;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One nature's entry on the card: whether it is owned/mastered and how far the player has
 * advanced through its jutsu branch (jutsu XP and unlocks).
 *
 * @param id             the nature card id
 * @param owned          detected (clan natural or carried jutsu)
 * @param mastered       clan natural or affinity
 * @param jutsusUnlocked jutsu that have reached their required XP
 * @param jutsusTotal    total jutsu for this nature
 * @param totalXp        sum of the jutsu XP across the branch
 * @param jutsus         per-jutsu detail (name + XP/threshold)
 */
public record NatureProgress(String id, boolean owned, boolean mastered, int jutsusUnlocked,
                             int jutsusTotal, int totalXp, List<NatureProgress.JutsuProgress> jutsus) {

    /** A single jutsu's XP vs. its unlock threshold. {@code nameKey} is a translation key. */
    public record JutsuProgress(String nameKey, int xp, int required) {
        public JutsuProgress {
            // Null names are normalised to empty so write() never receives null.
            nameKey = nameKey == null ? "" : nameKey;
        }

        public boolean unlocked() {
            return required > 0 && xp >= required;
        }

        /** Fraction toward this jutsu's threshold, 0..1 (capped). */
        public float ratio() {
            // With no requirement, any positive XP shows as full and zero XP as empty.
            return required <= 0 ? (xp > 0 ? 1f : 0f) : Math.min(1f, (float) xp / required);
        }

        public void write(FriendlyByteBuf buf) {
            // Names longer than 128 chars fail here; read() uses the same limit, so both ends must
            // change together.
            buf.m_130072_(nameKey, 128);
            // Negative values are clamped to zero because the var-int encoding used here is for
            // non-negative values on the card.
            buf.m_130130_(Math.max(0, xp));
            buf.m_130130_(Math.max(0, required));
        }

        public static JutsuProgress read(FriendlyByteBuf buf) {
            // Field order must match write(): name, then xp, then required.
            return new JutsuProgress(buf.m_130136_(128), buf.m_130242_(), buf.m_130242_());
        }
    }

    /** Empty entry. */
    public static final NatureProgress EMPTY = new NatureProgress("", false, false, 0, 0, 0, List.of());

    /** Wire cap so a corrupt/hostile packet can't force an unbounded allocation. */
    private static final int MAX_JUTSUS = 16;

    public NatureProgress {
        id = id == null ? "" : id;
        // The list is copied so the record stays immutable and independent of the caller's list.
        jutsus = jutsus == null ? List.of() : List.copyOf(jutsus);
    }

    /** Jutsu with any practice XP. */
    public int jutsusStarted() {
        int n = 0;
        for (JutsuProgress jutsu : jutsus) if (jutsu.xp() > 0) n++;
        return n;
    }

    /** Also a started count. */
    public int jutsusKnown() { return jutsusStarted(); }

    /** Jutsu that actually reached their mastery XP. */
    public int jutsusTrained() { return jutsusUnlocked; }

    /**
     * XP fraction over every jutsu's own mastery requirement (XP capped per jutsu).
     */
    public float trainingFraction() {
        long have = 0;
        long need = 0;
        for (JutsuProgress jutsu : jutsus) {
            if (jutsu.required() <= 0) continue;
            // XP is capped per jutsu, so overtraining one jutsu cannot make up for another:
            // 150/100 and 0/100 give 100/200 = 0.5.
            have += Math.min(jutsu.xp(), jutsu.required());
            need += jutsu.required();
        }
        return need <= 0 ? 0f : Math.min(1f, (float) have / need);
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130072_(id, 64);
        buf.writeBoolean(owned);
        buf.writeBoolean(mastered);
        // Unlike the per-jutsu fields, these counts are written unclamped.
        buf.m_130130_(jutsusUnlocked);
        buf.m_130130_(jutsusTotal);
        buf.m_130130_(totalXp);
        // Only the first MAX_JUTSUS entries are sent; jutsusTotal still carries the real count.
        int n = Math.min(MAX_JUTSUS, jutsus.size());
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) jutsus.get(i).write(buf);
    }

    public static NatureProgress read(FriendlyByteBuf buf) {
        String id = buf.m_130136_(64);
        boolean owned = buf.readBoolean();
        boolean mastered = buf.readBoolean();
        int unlocked = buf.m_130242_();
        int total = buf.m_130242_();
        int totalXp = buf.m_130242_();
        // The declared count is clamped to 0..MAX_JUTSUS before allocating, so a bogus length
        // cannot force a large list.
        int n = Math.max(0, Math.min(MAX_JUTSUS, buf.m_130242_()));
        List<JutsuProgress> jutsus = new ArrayList<>(n);
        for (int i = 0; i < n; i++) jutsus.add(JutsuProgress.read(buf));
        return new NatureProgress(id, owned, mastered, unlocked, total, totalXp, jutsus);
    }
}
