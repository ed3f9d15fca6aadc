package net.quavivel.system.clan;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * SavedData global con todos los mini-clanes del servidor. Mantiene:
 * <ul>
 *   <li>{@code clanes}     &rarr; id &rarr; {@link MiniClan};</li>
 *   <li>{@code indice}     &rarr; jugador &rarr; id de clan (un jugador, un clan);</li>
 *   <li>{@code invitaciones} &rarr; invitado &rarr; {@link PendingInvite} de un lider;</li>
 *   <li>{@code lastInviteByLeader} &rarr; anti-spam entre lideres.</li>
 * </ul>
 * <p>Toda operacion que muta estado devuelve un <b>resultado cerrado</b>
 * ({@link CreateResult}, {@link InviteResult}, {@link AcceptResult}) o un booleano,
 * permitiendo que los menus/mensajes muestren feedback claro (&quot;clan lleno&quot;,
 * &quot;esta persona ya pertenece a un clan&quot;, &quot;invitacion expirada&quot;).
 */
public class ClanSavedData extends SavedData {

    private static final String NAME = "quavivel_clanes";
    public static final int MAX_MIEMBROS = 15;
    public static final int MIN_NAME_LENGTH = 3;
    public static final int MAX_NAME_LENGTH = 24;

    private final Map<String, MiniClan> clanes = new HashMap<>();      // clanId -> clan
    /**
     * Must stay the inverse of each clan's member set: every mutation below updates both, and
     * repairLoadedState rebuilds it on load.
     */
    private final Map<UUID, String> indice = new HashMap<>();          // miembro -> clanId
    private final Map<UUID, PendingInvite> invitaciones = new HashMap<>(); // invitado -> invitacion
    // Rate-limit de invitaciones por lider: anti-spam ligero.
    private final Map<UUID, Long> lastInviteByLeader = new HashMap<>();

    // Anti-harassment: un mismo invitado no puede recibir invitaciones repetidas de
    // un clan tras rechazarlo dos veces. Se guarda en NBT, asi que sobrevive a reinicios.
    private final Map<UUID, Map<String, Integer>> declinesByTarget = new HashMap<>();
    public static final int MAX_DECLINES_PER_CLAN = 2;

    // Cooldown anti-spam por lider (ticks entre dos invitaciones consecutivas desde el mismo lider).
    private static final long INVITE_COOLDOWN_TICKS = 100L;

    public record PendingInvite(String clanId, UUID leader, long createdTick) {}
    public record CreateResponse(CreateResult result, MiniClan clan) {}

    public enum CreateResult {
        OK,
        ALREADY_IN_CLAN,
        INVALID_NAME,
        NAME_TAKEN,
        NO_BLOOD_CLAN
    }

    public enum InviteResult {
        OK,
        NO_CLAN,
        NOT_LEADER,
        TARGET_ALREADY_IN_CLAN,
        CLAN_FULL,
        SELF_INVITE,
        TARGET_HAS_PENDING,
        LEADER_COOLDOWN,
        TARGET_BLOCKED
    }

    public enum AcceptResult {
        OK,
        NO_INVITE,
        EXPIRED,
        ALREADY_IN_CLAN,
        CLAN_MISSING,
        CLAN_FULL,
        NO_BLOOD_CLAN
    }

    /** Datos globales, guardados en el overworld del servidor. */
    public static ClanSavedData get(MinecraftServer server) {
        ServerLevel lvl = server.m_129783_();
        return lvl.m_8895_().m_164861_(ClanSavedData::load, ClanSavedData::new, NAME);
    }

    // ---------- Consultas ----------

    public MiniClan getMiniClanOf(UUID player) {
        String id = indice.get(player);
        return id == null ? null : clanes.get(id);
    }

    public MiniClan byId(String id) { return id == null ? null : clanes.get(id); }

    public boolean tieneMiniClan(UUID player) { return indice.containsKey(player); }

    public List<MiniClan> todos() { return new ArrayList<>(clanes.values()); }

    // ---------- Crear ----------

    /**
     * Crea un mini-clan validando todo: nombre, jugador sin clan, y que tenga
     * tipo de sangre real. Si el jugador no tiene sangre, NO se le inventa una.
     */
    public CreateResponse crearValidado(String nombre, UUID lider, String sangreLider, long gameTime) {
        if (indice.containsKey(lider)) {
            return new CreateResponse(CreateResult.ALREADY_IN_CLAN, null);
        }
        if (sangreLider == null || sangreLider.isBlank()) {
            return new CreateResponse(CreateResult.NO_BLOOD_CLAN, null);
        }
        String display = sanitizeDisplayName(nombre);
        if (!isValidName(display)) {
            return new CreateResponse(CreateResult.INVALID_NAME, null);
        }
        if (nameTaken(display)) {
            return new CreateResponse(CreateResult.NAME_TAKEN, null);
        }
        MiniClan c = crearInternal(display, lider, sangreLider, gameTime);
        return new CreateResponse(CreateResult.OK, c);
    }

    /** Atajo sin gameTime sobre {@link #crearValidado}; devuelve null si falla. */
    public MiniClan crear(String nombre, UUID lider, String sangreLider) {
        CreateResponse r = crearValidado(nombre, lider, sangreLider, 0L);
        return r.result() == CreateResult.OK ? r.clan() : null;
    }

    private MiniClan crearInternal(String nombre, UUID lider, String sangreLider, long gameTime) {
        String baseId = idBase(nombre);
        // The suffix holds the low 24 bits of nanoTime in hex, for example "konoha_a3f01c"; the
        // loop below draws again until the id is unused.
        String id = baseId + "_" + Long.toHexString(System.nanoTime() & 0xFFFFFF);
        while (clanes.containsKey(id)) {
            id = baseId + "_" + Long.toHexString(System.nanoTime() & 0xFFFFFF);
        }
        MiniClan c = new MiniClan(id, nombre, lider);
        c.addMember(lider, sangreLider, gameTime);
        clanes.put(id, c);
        indice.put(lider, id);
        // Marks the data dirty so the game writes it on the next save.
        m_77762_();
        return c;
    }

    // ---------- Unirse / salir / disolver ----------

    /** Une al jugador al clan destino (sangre snapshot). Rechazo silencioso si lleno. */
    public boolean unir(String clanId, UUID player, String sangre) {
        return unir(clanId, player, sangre, 0L);
    }

    public boolean unir(String clanId, UUID player, String sangre, long gameTime) {
        MiniClan c = clanes.get(clanId);
        // A player who already has a clan is refused, which keeps one clan per player.
        if (c == null || indice.containsKey(player) || c.size() >= MAX_MIEMBROS) return false;
        if (sangre == null || sangre.isBlank()) return false; // sin sangre real, no une
        c.addMember(player, sangre, gameTime);
        indice.put(player, clanId);
        m_77762_();
        return true;
    }

    /**
     * Saca al jugador de su clan actual, si lo hay, y descarta su invitacion
     * pendiente. Si el que sale es el lider, el liderazgo pasa al primer miembro
     * restante; si quedan 0 miembros, el clan se borra.
     */
    public boolean salir(UUID player) {
        // The pending invite is dropped even when the player is in no clan.
        invitaciones.remove(player);
        String id = indice.remove(player);
        if (id == null) return false;
        MiniClan c = clanes.get(id);
        if (c != null) {
            c.removeMember(player);
            if (c.miembros.isEmpty()) {
                clanes.remove(id);
            } else if (c.esLider(player)) {
                // The new leader is the first key in member-map iteration order, which depends on
                // how MiniClan stores members.
                c.lider = c.miembros.keySet().iterator().next(); // heredar
            }
        }
        m_77762_();
        return true;
    }

    /**
     * Disuelve el clan: borra clan + indices + invitaciones asociadas a sus miembros.
     * Solo el lider puede hacerlo.
     */
    public boolean disolver(String clanId, UUID solicitante) {
        MiniClan c = clanes.get(clanId);
        if (c == null) return false;
        if (!c.esLider(solicitante)) return false;
        for (UUID u : c.miembroIds()) {
            indice.remove(u);
            // Only invites addressed to members are removed; invites this clan sent to outsiders
            // remain and later resolve to CLAN_MISSING.
            invitaciones.remove(u);
        }
        clanes.remove(clanId);
        m_77762_();
        return true;
    }

    // ---------- Invitar / aceptar / rechazar ----------

    /**
     * Crea una invitacion si: el lider existe, esta en su clan, el invitado no
     * pertenece a otro clan, no ha rechazado ya este clan demasiadas veces, no hay
     * invitacion pendiente para el invitado ni cooldown reciente por parte del
     * lider, y el clan no esta lleno.
     */
    public InviteResult invitar(String clanId, UUID leader, UUID target, long gameTime) {
        MiniClan c = clanes.get(clanId);
        // Lider/invitado nulos o iguales se rechazan antes de mirar el clan.
        if (leader == null || target == null || leader.equals(target)) {
            return InviteResult.SELF_INVITE;
        }
        if (c == null) return InviteResult.NO_CLAN;
        if (!c.esLider(leader)) return InviteResult.NOT_LEADER;
        if (indice.containsKey(target)) return InviteResult.TARGET_ALREADY_IN_CLAN;
        if (c.size() >= MAX_MIEMBROS) return InviteResult.CLAN_FULL;
        // A target who has declined this clan twice stays blocked; the counter is never reset
        // while the clan exists.
        if (declineCount(target, c.id) >= MAX_DECLINES_PER_CLAN) return InviteResult.TARGET_BLOCKED;
        if (getInvite(target, gameTime) != null) return InviteResult.TARGET_HAS_PENDING;
        // The MIN_VALUE/4 default lets a leader's first invite pass the cooldown without the
        // subtraction overflowing.
        long last = lastInviteByLeader.getOrDefault(leader, Long.MIN_VALUE / 4);
        if (gameTime - last < INVITE_COOLDOWN_TICKS) return InviteResult.LEADER_COOLDOWN;

        invitaciones.put(target, new PendingInvite(clanId, leader, gameTime));
        lastInviteByLeader.put(leader, gameTime);
        return InviteResult.OK;
    }

    /** Vida de una invitacion; pasado este tiempo se descarta y no se puede aceptar. */
    private static final long INVITE_TTL_TICKS = 1200L; // 60s

    public PendingInvite getInvite(UUID player, long gameTime) {
        PendingInvite inv = invitaciones.get(player);
        if (inv == null) return null;
        // Invites expire lazily: an expired one is removed when read, and a check at exactly 1200
        // ticks old still passes.
        if (gameTime - inv.createdTick() > INVITE_TTL_TICKS) {
            invitaciones.remove(player);
            return null;
        }
        return inv;
    }

    /**
     * Acepta una invitacion vigente. Resultados distinguibles para mostrar
     * mensajes exactos al jugador (clan inexistente, lleno, ya tiene clan,
     * sin sangre, etc.).
     */
    public AcceptResult aceptarInvitacion(UUID player, String sangre, long gameTime) {
        if (indice.containsKey(player)) {
            invitaciones.remove(player);
            // In the early rejections the invite is consumed, so a retry returns NO_INVITE rather
            // than the same error.
            return AcceptResult.ALREADY_IN_CLAN;
        }
        if (sangre == null || sangre.isBlank()) {
            invitaciones.remove(player);
            return AcceptResult.NO_BLOOD_CLAN;
        }
        PendingInvite inv = getInvite(player, gameTime);
        if (inv == null) {
            return AcceptResult.NO_INVITE;
        }
        MiniClan c = clanes.get(inv.clanId());
        if (c == null) {
            invitaciones.remove(player);
            return AcceptResult.CLAN_MISSING;
        }
        if (c.size() >= MAX_MIEMBROS) {
            invitaciones.remove(player);
            return AcceptResult.CLAN_FULL;
        }
        boolean added = unir(c.id, player, sangre, gameTime);
        invitaciones.remove(player);
        // The fallback result covers the unlikely refusal by unir after the checks above have
        // passed.
        return added ? AcceptResult.OK : AcceptResult.CLAN_FULL;
    }

    public boolean rechazarInvitacion(UUID player) {
        return rechazarInvitacion(player, true);
    }

    public boolean rechazarInvitacion(UUID player, boolean countDecline) {
        PendingInvite inv = invitaciones.remove(player);
        if (inv == null) {
            return false;
        }
        if (countDecline) {
            // The counter stops at MAX_DECLINES_PER_CLAN, which is the blocking threshold, so it
            // cannot grow past it.
            addDecline(player, inv.clanId());
            m_77762_();
        }
        return true;
    }

    public int declineCount(UUID player, String clanId) {
        if (player == null || clanId == null) {
            return 0;
        }
        Map<String, Integer> m = declinesByTarget.get(player);
        return m == null ? 0 : Math.max(0, m.getOrDefault(clanId, 0));
    }

    public int declinesRemaining(UUID player, String clanId) {
        return Math.max(0, MAX_DECLINES_PER_CLAN - declineCount(player, clanId));
    }

    private void addDecline(UUID player, String clanId) {
        if (player == null || clanId == null || clanId.isBlank()) {
            return;
        }
        Map<String, Integer> m = declinesByTarget.computeIfAbsent(player, k -> new HashMap<>());
        int prev = Math.max(0, m.getOrDefault(clanId, 0));
        m.put(clanId, Math.min(MAX_DECLINES_PER_CLAN, prev + 1));
    }

    public MiniClan invitedClan(UUID player, long gameTime) {
        PendingInvite p = getInvite(player, gameTime);
        return p == null ? null : byId(p.clanId());
    }

    // ---------- Helpers ----------

    /**
     * Limpia el nombre para display: trim, sin caracteres de control, max largo
     * efectivo {@link #MAX_NAME_LENGTH}.
     */
    public static String sanitizeDisplayName(String raw) {
        if (raw == null) return "";
        // Control characters and the section sign are stripped; the section sign is Minecraft's
        // text-formatting prefix.
        String s = raw.replaceAll("[\\p{Cntrl}§]", "").trim();
        s = s.replaceAll("\\s+", " ");
        // The name is cut only after spaces are collapsed, so " a   b" counts as "a b"; the trim
        // after the cut drops a trailing space.
        if (s.length() > MAX_NAME_LENGTH) s = s.substring(0, MAX_NAME_LENGTH).trim();
        return s;
    }

    /**
     * 3..24 caracteres; solo letras, digitos, espacio, '_', '\'' y '-'.
     */
    public static boolean isValidName(String display) {
        if (display == null) return false;
        String s = display.trim();
        return s.length() >= MIN_NAME_LENGTH
                && s.length() <= MAX_NAME_LENGTH
                && s.matches("[\\p{L}0-9 _'\\-]+$");
    }

    private boolean nameTaken(String display) {
        String norm = normalizeName(display);
        for (MiniClan c : clanes.values()) {
            // Comparison uses the normalized form, so "Ñoño" and "nono " clash, but a name made
            // only of non-Latin letters normalizes to "" and clashes with every other such name.
            if (normalizeName(c.nombre).equals(norm)) return true;
        }
        return false;
    }

    private static String idBase(String name) {
        String norm = normalizeName(name)
                .replaceAll("[^a-z0-9]", "");
        // Names with no Latin letters or digits still get a usable id prefix.
        if (norm.isBlank()) norm = "clan";
        return norm;
    }

    private static String normalizeName(String s) {
        String n = Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT);
        // NFD splits accents into combining marks, and these are removed, so "Árbol" becomes
        // "arbol".
        return n.replaceAll("[^a-z0-9]+", "").trim();
    }

    /** Saca al jugador de su clan, retornando el viejo. */
    public MiniClan leaveAndReturnOld(UUID player) {
        MiniClan old = getMiniClanOf(player);
        salir(player);
        return old;
    }

    /**
     * Valida y repara el estado guardado de los clanes. Se usa despues de leer NBT;
     * limpia sangres vacias, reemplaza lider caido, quita miembros duplicados entre
     * clanes y elimina clanes huerfanos para que ningun estado parcial llegue a la UI.
     */
    private void repairLoadedState() {
        Set<String> removeClans = new HashSet<>();
        // The index is rebuilt from member lists; the first clan in iteration order to claim a
        // player keeps them, and later duplicates are removed.
        indice.clear();
        for (Map.Entry<String, MiniClan> entry : clanes.entrySet()) {
            MiniClan c = entry.getValue();
            if (c == null || c.id == null || c.id.isBlank() || c.lider == null || c.miembros.isEmpty()) {
                removeClans.add(entry.getKey());
                continue;
            }
            Iterator<Map.Entry<UUID, String>> it = c.miembros.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<UUID, String> m = it.next();
                if (m.getKey() == null || m.getValue() == null || m.getValue().isBlank()) {
                    // The join tick is removed along with the member so that the two maps do not
                    // drift apart.
                    c.ingresoTicks.remove(m.getKey());
                    it.remove();
                }
            }
            if (c.miembros.isEmpty()) {
                removeClans.add(entry.getKey());
                continue;
            }
            if (!c.miembros.containsKey(c.lider)) {
                c.lider = c.miembros.keySet().iterator().next();
            }
            for (UUID u : new ArrayList<>(c.miembroIds())) {
                if (indice.containsKey(u)) {
                    c.removeMember(u);
                } else {
                    indice.put(u, c.id);
                }
            }
            if (c.miembros.isEmpty()) {
                removeClans.add(entry.getKey());
            }
        }
        for (String id : removeClans) {
            clanes.remove(id);
        }
        repairDeclineState();
        // The data is re-marked dirty only when whole clans were dropped; pruned members or
        // declines are saved on the next mutation.
        if (!removeClans.isEmpty()) {
            m_77762_();
        }
    }

    private void repairDeclineState() {
        Iterator<Map.Entry<UUID, Map<String, Integer>>> it = declinesByTarget.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Map<String, Integer>> e = it.next();
            if (e.getKey() == null || e.getValue() == null) {
                it.remove();
                continue;
            }
            // Declines pointing to deleted clans or with counts of zero or less are purged.
            e.getValue().entrySet().removeIf(v -> v.getKey() == null
                    || !clanes.containsKey(v.getKey())
                    || v.getValue() == null
                    || v.getValue() <= 0);
            if (e.getValue().isEmpty()) {
                it.remove();
            }
        }
    }

    /**
     * Saca al jugador del mini-clan cuando deja de ser miembro valido. El ID de
     * sangre guardado es snapshot historico; el ID actual es la fuente de verdad.
     */
    public MiniClan repairMembership(UUID player, String currentBloodClan, boolean isNinja) {
        MiniClan clan = getMiniClanOf(player);
        if (clan == null) {
            return null;
        }
        String snapshot = clan.sangreSnapshot(player);
        boolean invalid = !isNinja
                || currentBloodClan == null || currentBloodClan.isBlank()
                || snapshot == null || snapshot.isBlank()
                || !snapshot.equals(currentBloodClan);
        if (!invalid) {
            return clan;
        }
        salir(player);
        return null;
    }

    // ---------- Persistencia ----------

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag lista = new ListTag();
        for (MiniClan c : clanes.values()) lista.add(c.save());
        tag.m_128365_("clanes", lista);
        ListTag declines = new ListTag();
        for (Map.Entry<UUID, Map<String, Integer>> e : declinesByTarget.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) continue;
            for (Map.Entry<String, Integer> d : e.getValue().entrySet()) {
                if (d.getKey() == null || d.getKey().isBlank() || d.getValue() == null || d.getValue() <= 0) continue;
                CompoundTag r = new CompoundTag();
                r.m_128362_("target", e.getKey());
                r.m_128359_("clan", d.getKey());
                // Counts are clamped again on write, and again on read, so hand-edited NBT cannot
                // exceed the block threshold.
                r.m_128405_("count", Math.min(MAX_DECLINES_PER_CLAN, d.getValue()));
                declines.add(r);
            }
        }
        tag.m_128365_("rechazos", declines);
        return tag;
    }

    public static ClanSavedData load(CompoundTag tag) {
        ClanSavedData data = new ClanSavedData();
        ListTag lista = tag.m_128437_("clanes", 10); // 10 = compound
        for (int i = 0; i < lista.size(); i++) {
            MiniClan c = MiniClan.load(lista.m_128728_(i));
            if (c.id == null || c.id.isBlank()) continue;
            data.clanes.put(c.id, c);
        }
        ListTag declines = tag.m_128437_("rechazos", 10);
        for (int i = 0; i < declines.size(); i++) {
            CompoundTag r = declines.m_128728_(i);
            // A missing "target" entry is skipped, because reading it would give no usable UUID.
            if (!r.m_128403_("target")) continue;
            UUID target = r.m_128342_("target");
            String clan = r.m_128461_("clan");
            int count = Math.min(MAX_DECLINES_PER_CLAN, Math.max(0, r.m_128451_("count")));
            if (count <= 0 || clan == null || clan.isBlank()) continue;
            data.declinesByTarget.computeIfAbsent(target, k -> new HashMap<>()).put(clan, count);
        }
        // Repair runs before the data is returned, so callers never see the index empty or
        // inconsistent with the clans.
        data.repairLoadedState();
        return data;
    }
}
