/*
 * Registers two boolean game rules, keepChakra (default false) and nydoTutorials (default true),
 * and reads them for a level; the registration runs in the static initialisers, which init()
 * triggers.
 */
package net.quavivel.init;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

public final class ModGameRules
{
    public static final GameRules.Key<GameRules.BooleanValue> KEEP_CHAKRA =
        GameRules.m_46189_("keepChakra", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(false));

    public static final GameRules.Key<GameRules.BooleanValue> NYDO_TUTORIALS =
        GameRules.m_46189_("nydoTutorials", GameRules.Category.PLAYER, GameRules.BooleanValue.m_46250_(true));

    /**
     * Empty: calling it loads the class, whose initialisers register both rules. This must happen
     * before any world's rules are created, because those copy only the rules registered up to
     * then.
     */
    public static void init()
    {
    }

    private ModGameRules()
    {
    }

    /**
     * A null level reads as false, the same as the rule being off.
     */
    public static boolean keepChakra(Level level)
    {
        return level != null && level.m_46469_().m_46207_(KEEP_CHAKRA);
    }

    /**
     * A null level gives false even though the rule defaults to true.
     */
    public static boolean tutorialsEnabled(Level level)
    {
        return level != null && level.m_46469_().m_46207_(NYDO_TUTORIALS);
    }
}
