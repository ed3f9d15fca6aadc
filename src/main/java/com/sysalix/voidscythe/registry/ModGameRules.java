/*
 * Holds four game-rule keys, one boolean and three integer, all in the MISC category; each key is
 * created in its field initializer from a rule name and a typed value.
 */
package com.sysalix.voidscythe.registry;

import net.minecraft.world.level.GameRules;

public final class ModGameRules {
    public static final GameRules.Key<GameRules.BooleanValue> NO_DESTRUCT = GameRules.m_46189_(
            "NoDestruct", GameRules.Category.MISC, GameRules.BooleanValue.m_46250_(false));
    /**
     * The integer rules are created with 240, 100 and 240 respectively, while the boolean
     * NoDestruct is created with false.
     */
    public static final GameRules.Key<GameRules.IntegerValue> ENKIDU_BIND_TICKS = GameRules.m_46189_(
            "EnkiduBindTicks", GameRules.Category.MISC, GameRules.IntegerValue.m_46312_(240));
    public static final GameRules.Key<GameRules.IntegerValue> ENKIDU_BOSS_BIND_TICKS = GameRules.m_46189_(
            "EnkiduBossBindTicks", GameRules.Category.MISC, GameRules.IntegerValue.m_46312_(100));
    public static final GameRules.Key<GameRules.IntegerValue> JACOB_LADDER_SUPPRESSION_TICKS = GameRules.m_46189_(
            "JacobLadderSuppressionTicks", GameRules.Category.MISC, GameRules.IntegerValue.m_46312_(240));

    // Calling this loads the class, which registers the rules above.
    public static void init() {
    }

    private ModGameRules() {
    }
}
