/*
 * Immutable description of one inspected entity, built on the server and encoded into a buffer for
 * the client. The constructor truncates rows to MAX_ROWS and copies them, so any instance holds at
 * most 11 rows. For that reason write never sends more than read will accept. read must mirror
 * write field for field.
 */
package net.quavivel.inspect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Снимок осматриваемой сущности, который сервер отправляет клиенту.
 */
public record InspectSnapshot(
        int entityId,
        String name,
        int accent,
        List<InspectRow> rows,
        int tenketsuMask,
        int eyeId,
        int relationId, int tomoe) {

    /** Маска тэнкэцу отсутствует. */
    public static final int NO_TENKETSU = -1;

    /** Предел числа строк в снимке. */
    public static final int MAX_ROWS = 11;

    /**
     * Returned for rejected targets. Its entity id of -1 makes isEmpty true.
     */
    public static final InspectSnapshot EMPTY = new InspectSnapshot(
            -1, "", -1, List.of(), NO_TENKETSU, DojutsuEye.NONE.ordinal(), InspectRelation.NEUTRAL.ordinal(), 0);

    public InspectSnapshot {
        name = name == null ? "" : name;
        // Keeps the first 11 rows in order; for example, 14 rows become rows 0 to 10. List.copyOf
        // also rejects null elements with a NullPointerException.
        rows = rows == null ? List.of() : List.copyOf(rows.size() > MAX_ROWS ? rows.subList(0, MAX_ROWS) : rows);
    }

    public DojutsuEye eye() {
        return DojutsuEye.byId(eyeId);
    }

    public InspectRelation relation() {
        return InspectRelation.byId(relationId);
    }

    /**
     * An empty name alone also counts as empty, even when the id is valid.
     */
    public boolean isEmpty() {
        return entityId < 0 || name.isEmpty();
    }

    public void write(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130072_(name, 96);
        buf.writeInt(accent);
        buf.m_130130_(rows.size());
        for (InspectRow row : rows) {
            row.write(buf);
        }
        // −1 в varint занял бы пять байт, поэтому маска пишется со сдвигом +1
        buf.m_130130_(tenketsuMask + 1);
        buf.m_130130_(eyeId);
        buf.m_130130_(relationId);
        buf.m_130130_(tomoe);
    }

    public static InspectSnapshot read(FriendlyByteBuf buf) {
        int entityId = buf.m_130242_();
        String name = buf.m_130136_(96);
        int accent = buf.readInt();
        // Число строк ограничивается, чтобы не выделять память по произвольному значению из потока
        int rows = Math.max(0, Math.min(MAX_ROWS, buf.m_130242_()));
        List<InspectRow> row = new ArrayList<>(rows);
        for (int i = 0; i < rows; i++) {
            row.add(InspectRow.read(buf));
        }
        // Undoes the +1 shift applied in write, so a transmitted 0 becomes NO_TENKETSU.
        int tenketsu = buf.m_130242_() - 1;
        int eyeId = buf.m_130242_();
        int relationId = buf.m_130242_();
        // The last varint is tomoe, which write emits after relationId; the order of reads here
        // must stay in step with that.
        return new InspectSnapshot(
                entityId, name, accent, row, tenketsu, eyeId, relationId, buf.m_130242_());
    }
}
