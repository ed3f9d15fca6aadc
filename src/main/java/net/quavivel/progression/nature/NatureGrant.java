/*
 * Keeps one affinity-flagged copy of each jutsu item per player across the stacks
 * JutsuPouchInventory finds. The public ensureAffinity variants feed one private method. It either
 * creates a new owned, affinity-flagged stack, optionally tagged with DNA or clan origin, or
 * chooses an existing copy, repairs its owner, flags and tags, and folds the other affinity copies
 * into it. mergeJutsuProgress is the shared step: it carries enabled jutsus, the higher XP per
 * jutsu and origin tags onto the kept stack. dedupeAll and absorbIncomingAffinityDuplicate apply
 * the same merging to every registered nature item, or to a stack about to be received. Each pouch
 * change is written with StackRef set followed by save.
 */
package net.quavivel.progression.nature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.JutsuPouchInventory;
import net.quavivel.system.clan.ClanBloodlineProgression;

/** Applique les reconnaissances chakra sur l'item jutsu d'affinité du joueur. */
public final class NatureGrant {
    /**
     * Boolean tag set on stacks granted through DNA progression; merges carry it over to the kept
     * copy.
     */
    public static final String DNA_ORIGIN_KEY = "quavivel:dna_progression_grant";

    private NatureGrant() {}

    /**
     * Garantit qu'une copie d'affinité de l'item existe pour le joueur.
     *
     * <p>Si une copie du joueur est déjà dans la pochette, on la garde et on s'assure qu'elle est
     * marquée comme affinité. Sinon, si l'ajout est permis, on crée l'instance puis on l'ajoute
     * à l'inventaire.</p>
     */
    public static boolean ensureAffinity(ServerPlayer player, Item item, boolean allowAdd) {
        // Grants no DNA or clan origin tags; with allowAdd false it only repairs copies the player
        // already has.
        return ensureAffinity(player, item, allowAdd, false, null);
    }

    public static boolean ensureAffinityFromDna(ServerPlayer player, Item item) {
        return ensureAffinity(player, item, true, true, null);
    }

    public static boolean ensureAffinityFromClan(ServerPlayer player, Item item, String clanId) {
        return ensureAffinity(player, item, true, false, clanId);
    }

    private static boolean ensureAffinity(ServerPlayer player, Item item, boolean allowAdd, boolean dnaOrigin, String clanId) {
        // Only this null check and the allowAdd refusal below return false.
        if (player == null || item == null) return false;

        List<JutsuPouchInventory.StackRef> mine = new ArrayList<>();
        // Stacks whose m_41720_ result is not an ItemJutsu.Base are skipped, as are stacks owned
        // by another UUID. Unowned stacks count as the player's.
        for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.findAll(player, item)) {
            ItemStack s = ref.get();
            if (!(s.m_41720_() instanceof ItemJutsu.Base base)) continue;
            UUID owner = base.getOwnerId(s);
            if (owner != null && !owner.equals(player.m_20148_())) continue;
            mine.add(ref);
        }

        if (mine.isEmpty()) {
            if (!allowAdd) return false;
            ItemStack stack = new ItemStack(item);
            // Owner and affinity flag are set only for ItemJutsu.Base items, but the stack is
            // handed over either way.
            if (stack.m_41720_() instanceof ItemJutsu.Base base) {
                base.setOwner(stack, player);
                base.setIsAffinity(stack, true);
            }
            if (dnaOrigin) stack.m_41784_().m_128379_(DNA_ORIGIN_KEY, true);
            if (clanId != null) ClanBloodlineProgression.markItem(stack, clanId);
            // Inventaire plein: l'item est lâché au sol.
            if (!player.m_36356_(stack)) player.m_36176_(stack, false);
            return true;
        }

        // Keeps the first copy already flagged as affinity, or else the first collected copy. For
        // example, with three copies where only the second is flagged, the second is kept.
        JutsuPouchInventory.StackRef keep = mine.get(0);
        for (JutsuPouchInventory.StackRef ref : mine) {
            ItemStack s = ref.get();
            if (s.m_41720_() instanceof ItemJutsu.Base base && base.isAffinityExternal(s)) { keep = ref; break; }
        }

        ItemStack keepStack = keep.get();
        if (keepStack.m_41720_() instanceof ItemJutsu.Base kb) {
            boolean changed = false;
            // An unowned keeper is claimed for this player; a keeper owned by someone else never
            // reaches this point.
            if (kb.getOwnerId(keepStack) == null) { kb.setOwner(keepStack, player); changed = true; }
            if (!kb.isAffinityExternal(keepStack)) { kb.setIsAffinity(keepStack, true); changed = true; }
            if (dnaOrigin && !keepStack.m_41784_().m_128471_(DNA_ORIGIN_KEY)) {
                keepStack.m_41784_().m_128379_(DNA_ORIGIN_KEY, true);
                changed = true;
            }
            // Re-marks the stack when it lacks the clan origin flag or stores a different clan id,
            // so the latest clanId wins.
            if (clanId != null && (!keepStack.m_41784_().m_128471_("quavivel:clan_bloodline_origin")
                    || !clanId.equals(keepStack.m_41784_().m_128461_("quavivel:clan_bloodline_id")))) {
                ClanBloodlineProgression.markItem(keepStack, clanId);
                changed = true;
            }
            // Writes back only when something changed, which avoids a save on every call.
            if (changed) { keep.set(keepStack); keep.save(); }
        }

        // Only other affinity-flagged copies are merged and replaced by ItemStack.f_41583_.
        // Non-affinity copies of the same item stay where they are. The keeper is saved after each
        // merge, before the source slot is cleared.
        for (JutsuPouchInventory.StackRef ref : mine) {
            if (ref == keep) continue;
            ItemStack s = ref.get();
            if (s.m_41720_() instanceof ItemJutsu.Base base && base.isAffinityExternal(s)) {
                mergeJutsuProgress(keepStack, s);
                keep.set(keepStack);
                keep.save();
                ref.set(ItemStack.f_41583_);
                ref.save();
            }
        }
        return true;
    }

    /** Fusionne la progression et la provenance de la source dans l'instance conservée. */
    private static void mergeJutsuProgress(ItemStack target, ItemStack source) {
        // Nothing is merged unless both stacks are ItemJutsu.Base and their m_41720_ results are
        // the same object.
        if (!(target.m_41720_() instanceof ItemJutsu.Base targetBase)
                || !(source.m_41720_() instanceof ItemJutsu.Base sourceBase)
                || target.m_41720_() != source.m_41720_()) return;

        // Walks the target's jutsu list; any jutsu enabled on the source is enabled on the target,
        // and nothing is ever disabled.
        for (ItemJutsu.JutsuEnum jutsu : targetBase.getJutsuList()) {
            if (sourceBase.isJutsuEnabled(source, jutsu)) targetBase.enableJutsu(target, jutsu, true);
            int targetXp = targetBase.getJutsuXpExternal(target, jutsu);
            int sourceXp = sourceBase.getJutsuXpExternal(source, jutsu);
            // Result is the larger XP, not the sum. With target 40 and source 100, 60 is added to
            // reach 100; with source 30, nothing is added.
            if (sourceXp > targetXp) targetBase.addJutsuXpExternal(target, jutsu, sourceXp - targetXp);
        }
        // Provenance is copied only when m_41782_ is true on the source. The DNA flag is OR-ed in,
        // and the source's clan id is passed to ClanBloodlineProgression.markItem.
        if (source.m_41782_()) {
            if (source.m_41783_().m_128471_(DNA_ORIGIN_KEY)) target.m_41784_().m_128379_(DNA_ORIGIN_KEY, true);
            if (source.m_41783_().m_128471_("quavivel:clan_bloodline_origin")) ClanBloodlineProgression.markItem(target, source.m_41783_().m_128461_("quavivel:clan_bloodline_id"));
        }
    }

    /** Supprime les doublons d'affinité pour toutes les natures et renvoie le nombre de copies retirées. */
    public static int dedupeAll(ServerPlayer player) {
        // A null player returns 0 and touches nothing.
        if (player == null) return 0;
        int removed = 0;
        for (Map.Entry<String, NatureItems.Entry> e : NatureItems.all().entrySet()) {
            // Nature entries whose supplier yields null are skipped.
            Item item = e.getValue().item().get();
            if (item != null) removed += collapseAffinityDuplicates(player, item);
        }
        return removed;
    }

    /**
     * Empêche deux origines différentes de créer deux items d'affinité identiques.
     *
     * <p>L'item entrant verse sa progression dans la copie existante du joueur, puis il est vidé.
     * Renvoie true si l'item entrant a été absorbé.</p>
     */
    public static boolean absorbIncomingAffinityDuplicate(ServerPlayer player, ItemStack incoming) {
        // Returns false for a null stack, a stack where m_41619_ is true, a non-jutsu item or a
        // stack without the affinity flag. A stack owned by another player is also rejected.
        if (player == null || incoming == null || incoming.m_41619_()
                || !(incoming.m_41720_() instanceof ItemJutsu.Base incomingBase)
                || !incomingBase.isAffinityExternal(incoming)) return false;
        UUID owner = incomingBase.getOwnerId(incoming);
        if (owner != null && !owner.equals(player.m_20148_())) return false;

        // The identity check keeps the incoming stack from merging into itself if it already sits
        // in a found slot; the first eligible copy absorbs it.
        for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.findAll(player, incoming.m_41720_())) {
            ItemStack existing = ref.get();
            if (!(existing.m_41720_() instanceof ItemJutsu.Base existingBase)
                    || !existingBase.isAffinityExternal(existing) || existing == incoming) continue;
            UUID existingOwner = existingBase.getOwnerId(existing);
            if (existingOwner != null && !existingOwner.equals(player.m_20148_())) continue;
            // An unowned existing copy is claimed for this player before it absorbs the incoming
            // progress.
            if (existingOwner == null) existingBase.setOwner(existing, player);
            mergeJutsuProgress(existing, incoming);
            ref.set(existing);
            ref.save();
            // Vide l'item entrant pour qu'il ne soit pas ajouté à l'inventaire.
            incoming.m_41764_(0);
            // Stops at the first absorbing copy, so any further duplicates are left for dedupeAll.
            return true;
        }
        return false;
    }

    /** Conserve une seule instance externe par item afin de fusionner progression et provenance. */
    private static int collapseAffinityDuplicates(ServerPlayer player, Item item) {
        JutsuPouchInventory.StackRef kept = null;
        ItemStack keptStack = ItemStack.f_41583_;
        int removed = 0;
        for (JutsuPouchInventory.StackRef ref : JutsuPouchInventory.findAll(player, item)) {
            ItemStack s = ref.get();
            if (!(s.m_41720_() instanceof ItemJutsu.Base base)) continue;
            UUID owner = base.getOwnerId(s);
            // Unlike ensureAffinity, copies without the affinity flag are ignored here, neither
            // kept nor removed.
            if ((owner != null && !owner.equals(player.m_20148_())) || !base.isAffinityExternal(s)) continue;
            // The first matching copy becomes the keeper, and every later one is merged into it
            // and cleared. For example, three affinity copies leave one and return 2.
            if (kept == null) { kept = ref; keptStack = s; continue; }
            mergeJutsuProgress(keptStack, s);
            kept.set(keptStack);
            kept.save();
            ref.set(ItemStack.f_41583_);
            ref.save();
            removed++;
        }
        return removed;
    }
}
