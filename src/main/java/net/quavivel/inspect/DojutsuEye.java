package net.quavivel.inspect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemByakugan;
import net.quavivel.item.ItemDynamicMangekyo;
import net.quavivel.item.ItemKetsuryugan;
import net.quavivel.item.ItemMangekyoSharingan;
import net.quavivel.item.ItemMangekyoSharinganEternal;
import net.quavivel.item.ItemMangekyoSharinganObito;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.item.ItemSharingan;
import net.quavivel.item.ItemTenseigan;
import net.quavivel.npc.NYDONpcDojutsuHost;
import net.quavivel.system.SharinganProgression;

/**
 * Mata dojutsu: keluarga (lineage) dan peringkatnya.
 *
 * <p>Dua sumbu: {@link #lineage} (keluarga) × {@link #rank} (level dalam keluarga itu).
 * Perbandingan peringkat lintas-keluarga selalu negatif.
 */
public enum DojutsuEye {

    /** Tanpa mata dojutsu. */
    NONE(Lineage.NONE, 0, -4602934, 922134, null),
    /**
     * Constructor order is lineage, rank, ARGB HUD color, 24-bit RGB backdrop, name key.
     * Declaration order is the id used by byId, so reordering or inserting constants changes saved
     * or sent ids.
     */
    SHARINGAN(Lineage.UCHIHA, 1, -39333, 1771526, "hud.quavivel.inspect.eye.sharingan"),
    MANGEKYO(Lineage.UCHIHA, 2, -1684898, 1377030, "hud.quavivel.inspect.eye.mangekyo"),
    ETERNAL(Lineage.UCHIHA, 3, -3128232, 852484, "hud.quavivel.inspect.eye.eternal"),
    RINNEGAN(Lineage.UCHIHA, 4, -3823873, 1116700, "hud.quavivel.inspect.eye.rinnegan"),
    BYAKUGAN(Lineage.HYUGA, 1, -1772033, 660505, "hud.quavivel.inspect.eye.byakugan"),
    TENSEIGAN(Lineage.HYUGA, 2, -12203777, 399136, "hud.quavivel.inspect.eye.tenseigan"),
    /** Lineage Chinoike. */
    KETSURYUGAN(Lineage.CHINOIKE, 1, -3577003, 1508612, "hud.quavivel.inspect.eye.ketsuryugan"),

    /** Rinnegan atau Byakugan dengan Rinnesharingan aktif. */
    RINNE_SHARINGAN(Lineage.UCHIHA, 5, -2405754, 1639954, "hud.quavivel.inspect.eye.rinne_sharingan");

    /** Keluarga mata — perbandingan peringkat hanya berlaku di dalam satu keluarga. */
    public enum Lineage { NONE, UCHIHA, HYUGA, CHINOIKE }

    private final Lineage lineage;
    /** Level di dalam lineage (0 = tanpa mata). */
    private final int rank;
    /** ARGB: warna mata di HUD. */
    private final int color;
    /** RGB 24-bit: warna latar mata. */
    private final int backdrop;
    /** Key terjemahan nama mata; null untuk NONE. */
    private final String nameKey;

    DojutsuEye(Lineage lineage, int rank, int color, int backdrop, String nameKey) {
        this.lineage = lineage;
        this.rank = rank;
        this.color = color;
        this.backdrop = backdrop;
        this.nameKey = nameKey;
    }

    public Lineage lineage() { return this.lineage; }

    public int rank() { return this.rank; }

    public int color() { return this.color; }

    public int backdrop() { return this.backdrop; }

    public String nameKey() { return this.nameKey; }

    public boolean isNone() { return this == NONE; }

    public boolean isUchiha() { return this.lineage == Lineage.UCHIHA; }

    public boolean isHyuga() { return this.lineage == Lineage.HYUGA; }

    public boolean isChinoike() { return this.lineage == Lineage.CHINOIKE; }

    /** {@code this} memenuhi peringkat minimum {@code min} di keluarga yang sama.
     * Lineage NONE tak pernah memenuhi gerbang apa pun. */
    public boolean atLeast(DojutsuEye min) {
        // A null gate never passes.
        if (min == null) return false;
        // NONE never passes, not even against NONE itself.
        if (this.lineage == Lineage.NONE || this.lineage != min.lineage) return false;
        return this.rank >= min.rank;
    }

    /**
     * Tomoe aktif: 0 di luar Uchiha, 3 untuk mata Uchiha selain Sharingan. Hanya
     * Sharingan murni yang membaca {@link SharinganProgression} (dibatasi 1..3).
     */
    public static int tomoe(Player player) {
        DojutsuEye eye = of(player);
        if (!eye.isUchiha()) return 0;
        if (eye != SHARINGAN) return 3;
        // Clamped, so a progression value of 0 still shows 1 tomoe and 5 shows 3.
        return Math.max(1, Math.min(3, SharinganProgression.getTomoe(player)));
    }

    /** Mata menurut urutan deklarasi, atau NONE di luar jangkauan. */
    public static DojutsuEye byId(int id) {
        // Negative or too-large ids fall back to NONE, never an exception.
        return id >= 0 && id < ALL.length ? ALL[id] : NONE;
    }

    /**
     * Mata yang berlaku untuk entitas ini. Pemain: mata di slot aktif
     * ({@link DojutsuSlotInventory#getActiveEye}), NONE bila slot dojutsu tidak aktif.
     * {@link NYDONpcDojutsuHost}: dojutsu aktifnya. Lainnya: item di kepala.
     */
    public static DojutsuEye of(LivingEntity entity) {
        if (entity == null) return NONE;
        if (entity instanceof Player player) {
            // A player with the dojutsu slot off reads as NONE, even with an eye item equipped.
            if (!DojutsuSlotInventory.isEnabled(player)) return NONE;
            return fromStack(DojutsuSlotInventory.getEyeDojutsu(player, DojutsuSlotInventory.getActiveEye(player)));
        }
        if (entity instanceof NYDONpcDojutsuHost host) {
            return fromStack(host.nydoNpcActiveDojutsu());
        }
        return fromStack(entity.m_6844_(EquipmentSlot.HEAD));
    }

    private static DojutsuEye fromStack(ItemStack stack) {
        // Checks run in priority order: an active Rinnesharingan first, then the specific items
        // before the broad Rinnegan, Byakugan and Sharingan bases.
        if (stack == null || stack.m_41619_()) return NONE;
        // Rinnesharingan aktif mengalahkan bentuk dasarnya.
        if ((stack.m_41720_() instanceof ItemRinnegan.Base && ItemRinnegan.isRinnesharinganActivated(stack))
                || (stack.m_41720_() instanceof ItemByakugan.Base && ItemByakugan.isRinnesharinganActivated(stack))) {
            return RINNE_SHARINGAN;
        }
        if (stack.m_41720_() instanceof ItemTenseigan.Base) return TENSEIGAN;
        // Mangekyo dinamis: profilnya menentukan Eternal atau Mangekyo biasa.
        if (stack.m_41720_() instanceof ItemDynamicMangekyo.Base dynamic) {
            // The profile decides here, so a dynamic item always maps to ETERNAL or MANGEKYO.
            return dynamic.profile().eternal() ? ETERNAL : MANGEKYO;
        }
        if (stack.m_41720_() instanceof ItemMangekyoSharinganEternal.Base) return ETERNAL;
        if (stack.m_41720_() instanceof ItemMangekyoSharingan.Base
                || stack.m_41720_() instanceof ItemMangekyoSharinganObito.Base) return MANGEKYO;
        if (stack.m_41720_() instanceof ItemKetsuryugan.Base) return KETSURYUGAN;
        if (stack.m_41720_() instanceof ItemRinnegan.Base) return RINNEGAN;
        if (stack.m_41720_() instanceof ItemByakugan.Base) return BYAKUGAN;
        if (stack.m_41720_() instanceof ItemSharingan.Base) return SHARINGAN;
        // Cadangan: cocokkan path id registry item dengan NEEDLES.
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return NONE;
        String path = id.m_135815_();
        // The first match wins, so longer names must come before their substrings:
        // "byakurinnesharingan" is checked before "sharingan" or "byakugan".
        for (int i = 0; i < NEEDLES.length; i++) {
            if (path.contains(NEEDLES[i])) return BY_NEEDLE[i];
        }
        return NONE;
    }

    // Urutan = prioritas substring; BY_NEEDLE[i] adalah mata untuk NEEDLES[i].
    private static final String[] NEEDLES = {
            "byakurinnesharingan", "ketsuryugan", "rinnegan", "tenseigan", "eternal",
            "mangekyo", "byakugan", "sharingan"
    };
    /**
     * Must stay the same length and order as NEEDLES; otherwise a path maps to the wrong eye or
     * indexes out of bounds.
     */
    private static final DojutsuEye[] BY_NEEDLE = {
            RINNE_SHARINGAN, KETSURYUGAN, RINNEGAN, TENSEIGAN, ETERNAL, MANGEKYO,
            BYAKUGAN, SHARINGAN
    };

    /**
     * Cached once so byId does not clone values() on every call.
     */
    private static final DojutsuEye[] ALL = values();
}
