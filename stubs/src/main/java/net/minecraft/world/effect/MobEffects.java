// Stand-in for net.minecraft.world.effect.MobEffects (Minecraft 1.20.1): the vanilla effects, with their ticking and attribute changes.
package net.minecraft.world.effect;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Luck, saturation, conduit power and some other effects of the game have no constant here.
 */
public class MobEffects {
    public static final MobEffect f_19596_ = reg("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF)).m_19472_(Attributes.f_22279_, "91AEAA56-376B-4498-935B-2F7F68070635", 0.2F, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19597_ = reg("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0)).m_19472_(Attributes.f_22279_, "7107DE5E-7CE8-4030-940E-514C1F160890", -0.15F, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19598_ = reg("haste", new MobEffect(MobEffectCategory.BENEFICIAL, 0xD9C043)).m_19472_(Attributes.f_22283_, "AF8B6E3F-3328-4C0A-AA36-5BA2BB9DBEF3", 0.1F, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19599_ = reg("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217)).m_19472_(Attributes.f_22283_, "55FCED67-E92A-486E-9800-B47F202C4386", -0.1F, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19600_ = reg("strength", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFFC700)).m_19472_(Attributes.f_22281_, "648D7064-6A60-4F59-8ABE-C2C23A6DD7A9", 3.0D, AttributeModifier.Operation.ADDITION);
    public static final MobEffect f_19601_ = reg("instant_health", new Instant(MobEffectCategory.BENEFICIAL, 0xF82423, true));
    public static final MobEffect f_19602_ = reg("instant_damage", new Instant(MobEffectCategory.HARMFUL, 0xA9656A, false));
    public static final MobEffect f_19603_ = reg("jump_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFDFF84));
    public static final MobEffect f_19604_ = reg("nausea", new MobEffect(MobEffectCategory.HARMFUL, 0x551D4A));
    public static final MobEffect f_19605_ = reg("regeneration", new Ticking(MobEffectCategory.BENEFICIAL, 0xCD5CAB, 50));
    public static final MobEffect f_19606_ = reg("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final MobEffect f_19607_ = reg("fire_resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9900));
    public static final MobEffect f_19608_ = reg("water_breathing", new MobEffect(MobEffectCategory.BENEFICIAL, 0x98DAC0));
    public static final MobEffect f_19609_ = reg("invisibility", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF6F6F6));
    public static final MobEffect f_19610_ = reg("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    public static final MobEffect f_19611_ = reg("night_vision", new MobEffect(MobEffectCategory.BENEFICIAL, 0xC2FF66));
    /**
     * Hunger never acts here; in the game it adds exhaustion to a player every tick.
     */
    public static final MobEffect f_19612_ = reg("hunger", new MobEffect(MobEffectCategory.HARMFUL, 0x587653));
    public static final MobEffect f_19613_ = reg("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48)).m_19472_(Attributes.f_22281_, "22653B89-116E-49DC-9B6B-9971489B5BE5", -4.0D, AttributeModifier.Operation.ADDITION);
    public static final MobEffect f_19614_ = reg("poison", new Ticking(MobEffectCategory.HARMFUL, 0x87A363, 25));
    public static final MobEffect f_19615_ = reg("wither", new Ticking(MobEffectCategory.HARMFUL, 0x736156, 40));
    /**
     * The game also lowers health to the new maximum when this effect ends; this stub does not.
     */
    public static final MobEffect f_19616_ = reg("health_boost", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF87D23)).m_19472_(Attributes.f_22276_, "5D6F0BA2-1186-46AC-B896-C61C5CEE99CC", 4.0D, AttributeModifier.Operation.ADDITION);
    /**
     * Plain effect here, so no absorption is granted; the game adds 4 × (amplifier + 1) absorption
     * while it lasts.
     */
    public static final MobEffect f_19617_ = reg("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5));
    public static final MobEffect f_19619_ = reg("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final MobEffect f_19620_ = reg("levitation", new MobEffect(MobEffectCategory.HARMFUL, 0xCEFFFF));
    public static final MobEffect f_19591_ = reg("slow_falling", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF3CFB9));
    public static final MobEffect f_216964_ = reg("darkness", new MobEffect(MobEffectCategory.HARMFUL, 0x292721));

    /** Registers the vanilla effect under minecraft:id, as the game's bootstrap does. */
    private static MobEffect reg(String id, MobEffect effect) {
        ForgeRegistries.MOB_EFFECTS.register(new ResourceLocation("minecraft", id), effect);
        return effect;
    }

    /** Regeneration, poison and wither: act every (interval >> amplifier) ticks. */
    private static final class Ticking extends MobEffect {
        private final int interval;
        Ticking(MobEffectCategory category, int color, int interval) { super(category, color); this.interval = interval; }

        @Override public boolean m_6584_(int duration, int amplifier) {
            int i = interval >> amplifier;
            return i <= 0 || duration % i == 0;
        }

        @Override public void m_6742_(LivingEntity entity, int amplifier) {
            if (this == f_19605_) {
                if (entity.m_21223_() < entity.m_21233_()) entity.m_5634_(1.0F);
            } else if (this == f_19614_) {
                if (entity.m_21223_() > 1.0F) entity.m_6469_(entity.m_269291_().m_269425_(), 1.0F);
            } else if (this == f_19615_) {
                entity.m_6469_(entity.m_269291_().m_269251_(), 1.0F);
            }
        }
    }

    /** Instant health / instant damage. */
    private static final class Instant extends MobEffect {
        private final boolean heal;
        Instant(MobEffectCategory category, int color, boolean heal) { super(category, color); this.heal = heal; }

        @Override public boolean m_8093_() { return true; }
        @Override public boolean m_6584_(int duration, int amplifier) { return duration >= 1; }
        @Override public void m_6742_(LivingEntity entity, int amplifier) {
            // No undead check here: the game reverses both effects for undead, so instant health
            // hurts them and instant damage heals them.
            if (heal) entity.m_5634_(Math.max(4 << amplifier, 0));
            else entity.m_6469_(entity.m_269291_().m_269425_(), 6 << amplifier);
        }
    }
}
