package net.quavivel.system.clan;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

/**
 * Agrupación de mini-clan: agrupa shinobis existentes. Guarda identidad, líder y lista de
 * miembros con su clan-origen en el momento del ingreso ({@link #miembros}: id → clanId snapshot).
 */
public class MiniClan {
    public final String id;
    public String nombre;
    public UUID lider;
    /** miembro → clanId (clan-origen) congelado AL INGRESAR. LinkedHashMap = orden estable. */
    public final Map<UUID, String> miembros = new LinkedHashMap<>();
    /** miembro → tick de ingreso. */
    public final Map<UUID, Long> ingresoTicks = new LinkedHashMap<>();

    public MiniClan(String id, String nombre, UUID lider) {
        this.id = id; this.nombre = nombre; this.lider = lider;
    }

    public int size() { return miembros.size(); }
    public boolean contiene(UUID u) { return miembros.containsKey(u); }
    public Set<UUID> miembroIds() { return miembros.keySet(); }
    public boolean esLider(UUID u) { return u != null && u.equals(lider); }

    public void addMember(UUID uuid, String sangre, long gameTime) {
        if (uuid == null) return;
        // A null origin clan is stored as an empty string, which later makes claseSangrePura
        // return null. Re-adding a member overwrites its snapshot and join tick.
        miembros.put(uuid, sangre == null ? "" : sangre);
        // Negative game times are clamped to 0 so memberAge never goes past the current tick.
        ingresoTicks.put(uuid, Math.max(0L, gameTime));
    }

    public void removeMember(UUID uuid) {
        miembros.remove(uuid);
        ingresoTicks.remove(uuid);
    }

    public String sangreSnapshot(UUID uuid) { return miembros.get(uuid); }
    /**
     * A member without a recorded join tick counts as joined at tick 0, so its age equals the
     * current time.
     */
    public long joinedAt(UUID uuid) { return ingresoTicks.getOrDefault(uuid, 0L); }
    /**
     * Clamped at 0 so a join tick later than now gives age 0, not a negative value.
     */
    public long memberAge(UUID uuid, long now) { return Math.max(0L, now - joinedAt(uuid)); }

    /** ¿Los miembros son puros (todos mismo clan-origen)? False si mixto/vacío. */
    public boolean esPuro() { return claseSangrePura() != null; }

    /** Si todos los miembros comparten el mismo clan-origen, devuelve ese id (p.ej. "uchiha"); si mixto o vacío → null. */
    public String claseSangrePura() {
        // An empty clan is never pure. A single member with a non-empty origin is pure by itself.
        if (miembros.isEmpty()) return null;
        String ref = null;
        for (String bc : miembros.values()) {
            // One member without an origin clan makes the whole group non-pure, even if all others
            // match.
            if (bc == null || bc.isEmpty()) return null;   // sin clan-origen no cuenta
            if (ref == null) ref = bc;
            else if (!ref.equals(bc)) return null;         // mixto
        }
        return ref;
    }

    // ── persistencia ───────────────────────────────────────────────
    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.m_128359_("id", id);
        // A null name is saved as the id, so a reload always yields a non-null name.
        t.m_128359_("nombre", nombre == null ? id : nombre);
        // The leader is written only when set. load checks for the key and restores null when it
        // is absent.
        if (lider != null) t.m_128362_("lider", lider);
        ListTag lista = new ListTag();
        for (Map.Entry<UUID, String> e : miembros.entrySet()) {
            CompoundTag m = new CompoundTag();
            m.m_128362_("uuid", e.getKey());
            m.m_128359_("sangre", e.getValue() == null ? "" : e.getValue());
            // Member order is kept by the LinkedHashMap, so save and load round-trip the same
            // order.
            m.m_128356_("ingreso", ingresoTicks.getOrDefault(e.getKey(), 0L));
            lista.add(m);
        }
        t.m_128365_("miembros", lista);
        return t;
    }

    public static MiniClan load(CompoundTag t) {
        UUID lider = t.m_128403_("lider") ? t.m_128342_("lider") : null;
        MiniClan c = new MiniClan(t.m_128461_("id"), t.m_128461_("nombre"), lider);
        // The second argument is the element tag type. Only compound entries are read as members.
        ListTag lista = t.m_128437_("miembros", 10);
        for (int i = 0; i < lista.size(); i++) {
            CompoundTag m = lista.m_128728_(i);
            UUID uuid = m.m_128342_("uuid");
            // The snapshot is stored as read, so an empty origin survives the round trip as an
            // empty string.
            c.miembros.put(uuid, m.m_128461_("sangre"));
            // 4 = etiqueta NBT de tipo long
            c.ingresoTicks.put(uuid, m.m_128425_("ingreso", 4)
                ? m.m_128454_("ingreso") : 0L);
        }
        return c;
    }
}
