/*
 * Keeps a static, insertion-ordered map of attacks keyed by id. Registering an existing id
 * replaces the stored attack but keeps its original position, and all() returns a read-only view
 * that shows later registrations.
 */
package net.quavivel.combat.attack;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Registry of combat attacks by id, kept in registration order. */
public final class CombatAttackRegistry
{
    private static final Map<String, CombatAttack> ATTACKS = new LinkedHashMap<>();

    private CombatAttackRegistry() {}

    public static CombatAttack register(CombatAttack attack)
    {
        ATTACKS.put(attack.id(), attack);
        return attack;
    }

    public static CombatAttack get(String id)
    {
        return ATTACKS.get(id);
    }

    public static Map<String, CombatAttack> all()
    {
        return Collections.unmodifiableMap(ATTACKS);
    }
}
