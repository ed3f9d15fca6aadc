/*
 * Reports the target's circulation as a whole-number health percentage, with a color band, only to
 * Ketsuryugan observers; its priority of 25 puts the row after the ninja and Sharingan rows.
 */
package net.quavivel.inspect;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Кэцурюган показывает одну строку — состояние кровотока как долю здоровья цели.
 */
public final class KetsuryuganInspectProvider implements InspectProvider {

    public static final String KEY_CIRCULATION = "hud.quavivel.inspect.circulation";

    private static final int COLOR_CRITICAL = 0xFFFF394F;
    private static final int COLOR_WEAK = 0xFFFFB454;
    private static final int COLOR_STABLE = 0xFFFF7A8D;

    @Override
    public int priority() {
        return 25;
    }

    @Override
    public boolean appliesTo(ServerPlayer observer, LivingEntity target) {
        return DojutsuEye.of(observer) == DojutsuEye.KETSURYUGAN;
    }

    @Override
    public void contribute(ServerPlayer observer, LivingEntity target, InspectBuild out) {
        float max = target.m_21233_();
        // Guards the division below. A zero or negative maximum adds no row.
        if (max <= 0.0F) {
            return;
        }
        // Clamped so that overheal or a negative reading still prints between 0% and 100%.
        float ratio = Mth.m_14036_(target.m_21223_() / max, 0.0F, 1.0F);

        // Both bounds are inclusive: 25% is critical, 60% is weak and 61% is stable. For example,
        // 9 of 20 health gives 0.45, which is weak, and the text 45%.
        int color = ratio <= 0.25F ? COLOR_CRITICAL : ratio <= 0.60F ? COLOR_WEAK : COLOR_STABLE;
        // valueIsKey is false, so the percentage text is shown as-is; the constant serves as the
        // label.
        out.add(InspectRow.literal(KEY_CIRCULATION, Math.round(ratio * 100.0F) + "%", color));
    }
}
