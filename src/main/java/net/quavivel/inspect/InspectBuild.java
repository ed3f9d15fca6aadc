package net.quavivel.inspect;

import java.util.ArrayList;
import java.util.List;

/**
 * Wadah yang dibagikan HUD inspeksi ke tiap {@link InspectProvider}: menampung
 * baris-baris hasil kontribusi berurutan, dan membawa metadata yang bukan sekadar
 * teks (untuk saat ini: topeng segel Tenketsu).
 */
public final class InspectBuild {

    /** Batas jumlah baris HUD inspeksi. */
    public static final int MAX_ROWS = 11;

    private final List<InspectRow> rows = new ArrayList<>(MAX_ROWS);
    /**
     * -1 marks "never set"; providers for creatures never overwrite it.
     */
    private int tenketsuMask = -1;

    /**
     * Tambahkan satu baris; abaikan null / kosong dan kelebihan di atas
     * {@link #MAX_ROWS}. @return TRUE kalau baris betul-betul ditambahkan.
     */
    public boolean add(InspectRow row) {
        // Rejected rows do not use up any of the MAX_ROWS budget.
        if (row == null || row.isBlank()) return false;
        // Rows over the limit are dropped silently, so providers run later lose rows first.
        if (this.rows.size() >= MAX_ROWS) return false;
        this.rows.add(row);
        return true;
    }

    /** TRUE kalau tak ada ruang lagi. */
    public boolean isFull() {
        return this.rows.size() >= MAX_ROWS;
    }

    public void tenketsu(int sealedMask) {
        this.tenketsuMask = sealedMask;
    }

    public int tenketsuMask() {
        return this.tenketsuMask;
    }

    /**
     * Returns the live list, not a copy; changes made through it skip the add checks.
     */
    public List<InspectRow> rows() {
        return this.rows;
    }
}
