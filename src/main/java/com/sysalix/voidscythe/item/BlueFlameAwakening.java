/*
 * Tracks a per-stack flame intensity in the tag "BlueFlameIntensity", capped at 320, and maps it
 * to stages 1 to 5 by the thresholds 30, 80, 150 and 240. damageScale and sizeScale turn a stage
 * into multipliers. applyPassive uses the stage to grant two effects and to spawn a ring of flame
 * and dust particles around the player that grows denser and wider at higher stages.
 */
package com.sysalix.voidscythe.item;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public final class BlueFlameAwakening {
    private static final String INTENSITY_TAG = "BlueFlameIntensity";
    /**
     * The first entry is never compared; the loop starts at index 1, so stage 1 is the default.
     */
    private static final int[] STAGE_THRESHOLDS = new int[]{0, 30, 80, 150, 240};
    private static final DustParticleOptions BLUE_DUST = new DustParticleOptions(new Vector3f(0.0F, 0.65F, 1.0F), 1.35F);
    private static final DustParticleOptions WHITE_BLUE_DUST = new DustParticleOptions(new Vector3f(0.55F, 0.95F, 1.0F), 1.20F);

    private BlueFlameAwakening() {
    }

    public static int intensity(ItemStack stack) {
        return Math.max(0, stack.m_41784_().m_128451_("BlueFlameIntensity"));
    }

    public static int stage(ItemStack stack) {
        int intensity = intensity(stack);
        int stage = 1;

        // No break is needed because the thresholds rise, so the last one passed wins; intensity
        // 100 passes 30 and 80 but not 150, giving stage 3.
        for(int i = 1; i < STAGE_THRESHOLDS.length; ++i) {
            if (intensity >= STAGE_THRESHOLDS[i]) {
                stage = i + 1;
            }
        }

        return stage;
    }

    public static void addIntensity(ItemStack stack, int amount) {
        // Negative amounts count as zero, so this can only raise or hold intensity.
        int next = Math.min(320, intensity(stack) + Math.max(0, amount));
        stack.m_41784_().m_128405_("BlueFlameIntensity", next);
    }

    public static float damageScale(int stage) {
        // Each stage above 1 adds 18%, so stage 5 gives 1.72; stages below 1 count as 1.
        return 1.0F + (float)(Math.max(1, stage) - 1) * 0.18F;
    }

    public static double sizeScale(int stage) {
        // Adds 16% per stage above 1, so stage 5 gives 1.64.
        return 1.0D + (double)(Math.max(1, stage) - 1) * 0.16D;
    }

    public static void applyPassive(ServerLevel level, ServerPlayer player, ItemStack stack) {
        int stage = stage(stack);
        player.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 60, 0, true, false, true));
        // The amplifier rises to 1 from stage 4.
        player.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, stage >= 4 ? 1 : 0, true, false, true));
        // Particles appear only when player.f_19797_ is a multiple of max(2, 8 - stage): every 7
        // at stage 1, every 3 at stage 5. The floor of 2 is never reached by stage()'s 1..5.
        if (player.f_19797_ % Math.max(2, 8 - stage) != 0) return;

        Vec3 center = player.m_20182_().m_82520_(0.0D, 1.0D, 0.0D);
        // Stage 1 gives 7 points at radius 0.73; stage 5 gives 19 points at radius 1.45.
        int count = 4 + stage * 3;
        double radius = 0.55D + (double)stage * 0.18D;

        for(int i = 0; i < count; ++i) {
            double angle = player.m_217043_().m_188500_() * Math.PI * 2.0D;
            double height = player.m_217043_().m_188500_() * 1.9D - 0.35D;
            Vec3 pos = center.m_82520_(Math.cos(angle) * radius, height, Math.sin(angle) * radius);
            level.m_8767_(ParticleTypes.f_123745_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.04D, 0.07D, 0.04D, 0.01D);
            // Dust is added from stage 2, switching to the paler WHITE_BLUE_DUST from stage 4.
            if (stage >= 2) {
                level.m_8767_(stage >= 4 ? WHITE_BLUE_DUST : BLUE_DUST, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0.03D, -0.04D, 0.03D, 0.0D);
            }
        }

    }
}
