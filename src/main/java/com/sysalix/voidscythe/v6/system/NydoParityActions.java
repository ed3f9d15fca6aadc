/*
 * Routes each dojutsu key to a technique chosen by the equipped eye, turning raw press and release
 * signals into edge-triggered actions. activate dispatches by key index. Each handler compares the
 * incoming pressed flag with a boolean kept in the player's persistent data, so it can act on
 * key-down, on key-up or on both. Some flags also record whether Shift was down at press time, so
 * the release can choose an alternate action. Modes that a key cycles are written to the eye stack
 * and then to the active dojutsu slot.
 */
package com.sysalix.voidscythe.v6.system;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.quavivel.entity.EntityChibakuTenseiBall;
import net.quavivel.entity.EntitySusanooBase;
import net.quavivel.init.ModItems;
import net.quavivel.item.DojutsuSlotInventory;
import net.quavivel.item.ItemDojutsu;
import net.quavivel.item.ItemMangekyoSharingan;
import net.quavivel.item.ItemMangekyoSharinganObito;
import net.quavivel.item.ItemRinnegan;
import net.quavivel.item.ItemSharingan;
import net.quavivel.item.SharinganCopySystem;
import net.quavivel.procedure.ProcedureAnimalPath;
import net.quavivel.procedure.ProcedureBanShoTenin;
import net.quavivel.procedure.ProcedureChibakuTenseiOnKeyPressed;
import net.quavivel.procedure.ProcedureKamuiJikukanIdo;
import net.quavivel.procedure.ProcedureKamuiJutsu3;
import net.quavivel.procedure.ProcedureNarakaPath;
import net.quavivel.procedure.ProcedurePainPaths;
import net.quavivel.procedure.ProcedurePretaPath;
import net.quavivel.procedure.ProcedureSharinganCrow;
import net.quavivel.procedure.ProcedureSharinganGenjutsu;
import net.quavivel.procedure.ProcedureShinraTenseiOnKeyPressed;

/**
 * Routes the four dojutsu keys to quavivel procedures; all edge detection lives in the player's
 * persistent data, so press and release must both reach activate.
 */
public final class NydoParityActions {
    /**
     * Set when a Shift press opens the crow inventory, so the matching release is swallowed
     * instead of summoning the crow.
     */
    private static final String SHARINGAN_CROW_SHIFT = "SharinganCrowShiftFInventory";
    /**
     * Records whether Shift was down when the Chibaku key went down; it is read and removed on
     * release.
     */
    private static final String CHIBAKU_SHIFT = "ChibakuShiftFHeldAtPress";
    /**
     * Previous pressed state of the Obito Kamui jutsu-3 key, used to fire only on a fresh press.
     */
    private static final String KAMUI_JUTSU3_HELD = "kamui_jutsu3_held";
    private static final String RINNEGAN_PAIN_SHIFT = "RinneganPainPathShiftPower";
    private static final String AMATERASU_PRIMARY_HELD = "V6NativeAmaterasuPrimaryHeld";
    private static final String KAMUI_PRIMARY_HELD = "V6NativeKamuiPrimaryHeld";

    /**
     * Any eye whose item extends ItemDojutsu.Base is accepted; the checks for specific helmets
     * happen inside each handler.
     */
    public static boolean handles(ItemStack eye) {
        return eye.m_41720_() instanceof ItemDojutsu.Base;
    }

    /**
     * Key indexes 0 to 3 map to jutsu 1, jutsu 3, jutsu 2 and power increase, in that order; any
     * other index does nothing. Spectators return before any flag is written, so their input
     * leaves no held state behind.
     */
    public static void activate(ServerPlayer player, ItemStack eye, int key, boolean pressed) {
        if (player.m_5833_()) return;
        if (key == 0) specialJutsu1(player, eye, pressed);
        else if (key == 1) specialJutsu3(player, eye, pressed);
        else if (key == 2) specialJutsu2(player, eye, pressed);
        else if (key == 3) powerIncrease(player, eye, pressed);
    }

    /**
     * Rinnegan is tested first and then each helmet by exact item; an eye matching none of them
     * does nothing.
     */
    private static void specialJutsu1(ServerPlayer player, ItemStack eye, boolean pressed) {
        if (ItemRinnegan.isRinneganPowerStack(eye)) {
            ProcedureShinraTenseiOnKeyPressed.execute(player, pressed);
        } else if (eye.m_150930_(ModItems.SHARINGAN_HELMET.get())) {
            ProcedureSharinganGenjutsu.execute(player, pressed);
        } else if (eye.m_150930_(ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get())) {
            DojutsuSystem.holdNativeKamuiPhase(player, pressed);
        } else if (eye.m_150930_(ModItems.MANGEKYO_SHARINGAN_HELMET.get())
                || eye.m_150930_(ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get())) {
            // A new press casts Amaterasu; with Shift held it extinguishes the flames instead.
            boolean held = player.getPersistentData().m_128471_(AMATERASU_PRIMARY_HELD);
            // Stored before acting, so a release clears it and only a false-to-true change casts.
            player.getPersistentData().m_128379_(AMATERASU_PRIMARY_HELD, pressed);
            if (pressed && !held) {
                if (player.m_6144_()) DojutsuSystem.extinguishNativeAmaterasu(player);
                else DojutsuSystem.castNativeAmaterasu(player);
            }
        }
    }

    private static void specialJutsu3(ServerPlayer player, ItemStack eye, boolean pressed) {
        // The copy system gets the first claim on this key; when it reports the key handled, no
        // eye technique runs.
        if (SharinganCopySystem.handleCopyKey(player, pressed)) return;
        if (ItemRinnegan.isRinneganPowerStack(eye)) {
            ProcedureBanShoTenin.execute(player, pressed);
        } else if (eye.m_150930_(ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get())) {
            ProcedureKamuiJikukanIdo.execute(player, pressed, false);
        } else if (eye.m_150930_(ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get())) {
            boolean wasPressed = player.getPersistentData().m_128471_(KAMUI_JUTSU3_HELD);
            player.getPersistentData().m_128379_(KAMUI_JUTSU3_HELD, pressed);
            // Fires once per press, using the Kamui mode currently stored on the eye, which key 3
            // cycles.
            if (pressed && !wasPressed) ProcedureKamuiJutsu3.execute(player, eye, ItemMangekyoSharinganObito.getKamuiMode(eye));
        } else {
            // Any other eye clears the Obito flag, so a value left true before an eye swap cannot
            // swallow the next Obito press.
            player.getPersistentData().m_128379_(KAMUI_JUTSU3_HELD, false);
        }
    }

    private static void specialJutsu2(ServerPlayer player, ItemStack eye, boolean pressed) {
        CompoundTag data = player.getPersistentData();
        // The previous state is read and the new one stored before branching, so every eye shares
        // one edge record for this key and a release counts only if the last call was a press.
        boolean wasPressed = data.m_128471_("JutsuKey2Pressed");
        data.m_128379_("JutsuKey2Pressed", pressed);
        if (ItemRinnegan.isRinneganPowerStack(eye)) {
            // Selected Pain path from the stack's NBT; a stack without a tag behaves as path 0.
            double path = eye.m_41782_() ? eye.m_41784_().m_128459_("which_path") : 0;
            if (path == 0) {
                if (pressed) {
                    // Shift is sampled at key-down because the action happens on release.
                    data.m_128379_(CHIBAKU_SHIFT, player.m_6144_());
                } else if (wasPressed) {
                    boolean manual = data.m_128471_(CHIBAKU_SHIFT);
                    data.m_128473_(CHIBAKU_SHIFT);
                    // If Shift was down at press, an existing ball is launched manually; otherwise
                    // the standard Chibaku procedure runs.
                    if (manual) displayChibakuLaunchResult(player, EntityChibakuTenseiBall.EntityCustom.requestManualLaunch(player));
                    else ProcedureChibakuTenseiOnKeyPressed.execute(player);
                }
            }
            else if (path == 1 && !pressed && wasPressed) player.m_5661_(Component.m_237115_("chattext.rinnegan.asura_canon_ready"), true);
            else if (path == 2 && (pressed || wasPressed)) ProcedureAnimalPath.execute(player, pressed);
            else if (path == 3 && !pressed && wasPressed) ProcedurePretaPath.execute(player);
            else if (path == 4 && !pressed && wasPressed) ProcedureNarakaPath.execute(player);
            // Rinnegan handling always ends here, so the Sharingan and Susanoo code below never
            // sees a Rinnegan stack. Path 2 alone also receives the press; paths 1, 3 and 4 act
            // only on the release after a press.
            return;
        }
        if (eye.m_150930_(ModItems.SHARINGAN_HELMET.get())) {
            // Shift+F opens the crow inventory; its release is consumed so it does not also summon the crow.
            if (pressed && player.m_6144_()) {
                data.m_128379_(SHARINGAN_CROW_SHIFT, true);
                ProcedureSharinganCrow.tryOpenInventory(player);
                return;
            }
            // Only the release that follows a Shift press finds the flag; clearing it restores
            // normal behavior for the next release.
            if (!pressed && data.m_128471_(SHARINGAN_CROW_SHIFT)) {
                data.m_128473_(SHARINGAN_CROW_SHIFT);
                return;
            }
        }
        // From here on, only a release after a recorded press acts; presses and repeated releases
        // stop.
        if (pressed || !wasPressed) return;
        if (eye.m_150930_(ModItems.SHARINGAN_HELMET.get())) {
            ProcedureSharinganCrow.execute(player);
        } else if (eye.m_41720_() instanceof ItemMangekyoSharingan.Base
                || eye.m_150930_(ModItems.MANGEKYO_SHARINGAN_ETERNAL_HELMET.get())
                || eye.m_150930_(ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get())) {
            // Every Mangekyo variant, including the Eternal and Obito helmets named explicitly,
            // toggles Susanoo on release.
            DojutsuSystem.toggleNativeSusanoo(player, eye);
        }
    }

    private static void powerIncrease(ServerPlayer player, ItemStack eye, boolean pressed) {
        CompoundTag data = player.getPersistentData();
        // The temporary shift-hold state is valid only while a Rinnegan stack is being held.
        if (!ItemRinnegan.isRinneganPowerStack(eye)) data.m_128473_(RINNEGAN_PAIN_SHIFT);

        if (ItemRinnegan.isRinneganPowerStack(eye) && pressed) {
            // Shift is captured on key-down and acted upon at release.
            data.m_128379_(RINNEGAN_PAIN_SHIFT, player.m_6144_());
            return;
        }
        // Every branch below acts only on release.
        if (pressed) return;
        // Looked up before any change so an edited eye can be written back to its slot; when it is
        // null, only the stack itself changes.
        DojutsuSlotInventory.StackRef activeRef = DojutsuSlotInventory.getActiveRef(player);
        // This branch is tested before the Rinnegan one, so a Sharingan-type eye upgrades the
        // Susanoo while riding it, even if a later branch would also match.
        if (eye.m_41720_() instanceof ItemSharingan.Base && player.m_20202_() instanceof EntitySusanooBase) {
            // Releasing the key while riding a Susanoo upgrades it.
            DojutsuSystem.upgradeNativeSusanoo(player, eye);
        } else if (ItemRinnegan.isRinneganPowerStack(eye)) {
            // A missing tag reads as -1, so the first cycle lands on path 0. Otherwise the path
            // steps from 0 to 4 and wraps: 4 becomes 5, which resets to 0.
            double path = eye.m_41782_() ? eye.m_41784_().m_128459_("which_path") : -1;
            path++;
            if (path > 4) path = 0;
            // Shift at press toggles the currently selected path through the Pain-paths procedure
            // and leaves which_path unchanged.
            if (data.m_128471_(RINNEGAN_PAIN_SHIFT)) {
                data.m_128473_(RINNEGAN_PAIN_SHIFT);
                ProcedurePainPaths.toggleSelectedPath(player);
                return;
            } else {
                eye.m_41784_().m_128347_("which_path", path);
                // Writes the edited stack into the active slot reference when one exists.
                if (activeRef != null) activeRef.set(eye);
                // Shows the translation key for the new path, such as chattext.rinnegan.path2.
                player.m_5661_(Component.m_237115_(String.format("chattext.rinnegan.path%d", (int) path)), true);
            }
        } else if (eye.m_150930_(ModItems.MANGEKYO_SHARINGAN_OBITO_HELMET.get())) {
            // Cycles the Kamui mode that key index 1 uses for Obito's jutsu 3.
            ItemMangekyoSharinganObito.cycleKamuiMode(player, eye);
            if (activeRef != null) activeRef.set(eye);
        }
    }

    /**
     * Maps the three launch results handled here to status messages; any other result shows
     * nothing.
     */
    private static void displayChibakuLaunchResult(ServerPlayer player, EntityChibakuTenseiBall.LaunchResult result) {
        switch (result) {
            case LAUNCHED -> player.m_5661_(Component.m_237115_("chattext.chibakutensei.launch"), true);
            case TOO_EARLY -> player.m_5661_(Component.m_237115_("chattext.chibakutensei.charging"), true);
            case NO_ACTIVE -> player.m_5661_(Component.m_237115_("chattext.chibakutensei.no_active"), true);
        }
    }

    private NydoParityActions() {}
}
