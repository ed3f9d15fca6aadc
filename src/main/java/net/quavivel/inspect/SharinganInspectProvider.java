/*
 * For Uchiha observers, adds rows gated by tomoe count and eye rank. Technique and focus need
 * three tomoe; reserve, eyes and life need the Mangekyo, Eternal and Rinnegan ranks. Each gate is
 * a separate check, so an observer that passes several gets several rows, and the tomoe gate is
 * independent of rank. Each helper may still add nothing when its data is absent.
 */
package net.quavivel.inspect;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.quavivel.Chakra;
import net.quavivel.item.ItemJutsu;
import net.quavivel.item.SharinganCopySystem;

/** Строки, доступные шарингану и его высшим формам. */
public final class SharinganInspectProvider implements InspectProvider {

    public static final String KEY_TECHNIQUE = "hud.quavivel.inspect.technique";
    public static final String KEY_FOCUS = "hud.quavivel.inspect.focus";
    public static final String KEY_RESERVE = "hud.quavivel.inspect.reserve";
    public static final String KEY_EYES = "hud.quavivel.inspect.eyes";
    public static final String KEY_LIFE = "hud.quavivel.inspect.life";

    private static final String EYES_NONE = "hud.quavivel.inspect.eyes.none";

    private static final int COLOR_COPYABLE = 0xFF8FD6A6;
    private static final int COLOR_SEALED_ART = 0xFFE7C877;
    private static final int COLOR_FOCUS = 0xFFC9A0DC;
    private static final int COLOR_RESERVE = 0xFF5FC8F0;
    private static final int COLOR_LIFE = 0xFFE0674F;
    private static final int COLOR_MUTED = 0xFF9AA4AC;

    @Override
    public int priority() {
        // Sits between ninja (10) and Ketsuryugan (25) in the row order.
        return 20;
    }

    @Override
    public boolean appliesTo(ServerPlayer observer, LivingEntity target) {
        return DojutsuEye.of(observer).isUchiha();
    }

    @Override
    public void contribute(ServerPlayer observer, LivingEntity target, InspectBuild out) {
        DojutsuEye eye = DojutsuEye.of(observer);
        int tomoe = DojutsuEye.tomoe(observer);

        // Техника и цель видны начиная с трёх томоэ
        if (tomoe >= 3) {
            addTechnique(target, out);
            addFocus(observer, target, out);
        }

        if (eye.atLeast(DojutsuEye.MANGEKYO)) {
            addReserve(target, out);
        }
        if (eye.atLeast(DojutsuEye.ETERNAL)) {
            addEyes(target, out);
        }
        if (eye.atLeast(DojutsuEye.RINNEGAN)) {
            addLife(target, out);
        }
    }

    private void addTechnique(LivingEntity target, InspectBuild out) {
        // A row appears only when the target is in use per m_6117_, holds an ItemJutsu.Base, and
        // that item has a current jutsu. In every other case nothing is added.
        if (!target.m_6117_()) {
            return;
        }
        ItemStack using = target.m_21211_();
        if (using.m_41619_() || !(using.m_41720_() instanceof ItemJutsu.Base)) {
            return;
        }
        ItemJutsu.JutsuEnum jutsu = ItemJutsu.getCurrentJutsu(using);
        if (jutsu == null) {
            return;
        }
        // Copyable techniques and the rest are told apart only by row color.
        boolean copyable = SharinganCopySystem.isCopyable(jutsu);
        out.add(InspectRow.literal(KEY_TECHNIQUE, jutsu.getName().getString(),
                copyable ? COLOR_COPYABLE : COLOR_SEALED_ART));
    }

    private void addFocus(ServerPlayer observer, LivingEntity target, InspectBuild out) {
        if (!(target instanceof Mob mob)) {
            return;
        }
        LivingEntity hostile = mob.m_5448_();
        // Skips mobs with no target, with a target failing m_6084_, or that target the observer.
        if (hostile == null || !hostile.m_6084_() || hostile == observer) {
            return;
        }
        out.add(InspectRow.literal(KEY_FOCUS, hostile.m_5446_().getString(), COLOR_FOCUS));
    }

    private void addReserve(LivingEntity target, InspectBuild out) {
        Chakra.Pathway pathway = Chakra.pathway(target);
        // A null pathway or a non-positive maximum adds no row, which also keeps the division
        // below off zero.
        if (pathway == null || pathway.getMax() <= 0.0) {
            return;
        }
        // Only the percentage in the text is clamped to 0..100. For example, amount 75 of maximum
        // 50 prints "75 / 50  (100%)".
        int percent = (int) Math.round(pathway.getAmount() / pathway.getMax() * 100.0);
        out.add(InspectRow.literal(KEY_RESERVE,
                format(pathway.getAmount()) + " / " + format(pathway.getMax())
                        + "  (" + Math.max(0, Math.min(100, percent)) + "%)",
                COLOR_RESERVE));
    }

    private void addEyes(LivingEntity target, InspectBuild out) {
        DojutsuEye theirs = DojutsuEye.of(target);
        // A target with no eye gets a muted translated placeholder. Otherwise the eye's name key
        // becomes a component, and its string is sent as a literal in the eye's own color.
        if (theirs.isNone()) {
            out.add(InspectRow.translated(KEY_EYES, EYES_NONE, COLOR_MUTED));
            return;
        }
        out.add(InspectRow.literal(KEY_EYES, Component.m_237115_(theirs.nameKey()).getString(), theirs.color()));
    }

    private void addLife(LivingEntity target, InspectBuild out) {
        // Unlike the Ketsuryugan row, this one shows raw current and maximum values with no clamp.
        out.add(InspectRow.literal(KEY_LIFE,
                format(target.m_21223_()) + " / " + format(target.m_21233_()),
                COLOR_LIFE));
    }

    /**
     * Values within 0.05 of a whole number print as integers and others with one decimal: 19.97
     * gives 20 and 19.5 gives 19.5. String.format uses the default locale, so the decimal
     * separator depends on it.
     */
    private static String format(double value) {
        long rounded = Math.round(value);
        return Math.abs(value - rounded) < 0.05 ? Long.toString(rounded) : String.format("%.1f", value);
    }
}
