package net.quavivel.init;

import com.sysalix.voidscythe.v6.registry.V6NydoRegistries;

import net.minecraftforge.registries.RegistryObject;

/**
 * Pembungkus tipis: tiap field memegang objek registry yang SAMA dengan
 * field di V6NydoRegistries.
 */
public final class ModSounds {
    /**
     * Raw RegistryObject type: callers must cast the value themselves. Each field is the same
     * object as its V6NydoRegistries counterpart, so both names always resolve to one sound.
     */
    public static final RegistryObject ACTIVATE_FINISH = V6NydoRegistries.ACTIVATE_FINISH;
    public static final RegistryObject BANSHOTENIN = V6NydoRegistries.BANSHOTENIN;
    public static final RegistryObject BIJUDAMA = V6NydoRegistries.BIJUDAMA;
    public static final RegistryObject CHIBAKUTENSEI = V6NydoRegistries.CHIBAKUTENSEI;
    public static final RegistryObject DINGDING = V6NydoRegistries.DINGDING;
    public static final RegistryObject EXPLOSION = V6NydoRegistries.EXPLOSION;
    public static final RegistryObject GENJUTSU = V6NydoRegistries.GENJUTSU;
    public static final RegistryObject HAND_SHOOT = V6NydoRegistries.HAND_SHOOT;
    public static final RegistryObject KAMUISFX = V6NydoRegistries.KAMUISFX;
    public static final RegistryObject KOH_SPAWN = V6NydoRegistries.KOH_SPAWN;
    public static final RegistryObject KUCHIYOSENOJUTSU = V6NydoRegistries.KUCHIYOSENOJUTSU;
    public static final RegistryObject MAGATAMA_SPIN = V6NydoRegistries.MAGATAMA_SPIN;
    public static final RegistryObject MANGEKYOU_ACTIVATE = V6NydoRegistries.MANGEKYOU_ACTIVATE;
    public static final RegistryObject KAMUI_MS_TYPE2 = V6NydoRegistries.KAMUI_MS_TYPE2;
    public static final RegistryObject NAGIHARAI = V6NydoRegistries.NAGIHARAI;
    public static final RegistryObject POOF = V6NydoRegistries.POOF;
    public static final RegistryObject ROCKS = V6NydoRegistries.ROCKS;
    public static final RegistryObject SHINRATENSEI = V6NydoRegistries.SHINRATENSEI;
    public static final RegistryObject SUSANOO_GUARD_IMPACT = V6NydoRegistries.SUSANOO_GUARD_IMPACT;
    public static final RegistryObject TING = V6NydoRegistries.TING;

    /**
     * Only static aliases; not meant to be instantiated.
     */
    private ModSounds() {}
}
