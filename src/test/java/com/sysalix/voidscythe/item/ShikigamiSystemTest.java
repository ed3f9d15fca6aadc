/*
 * Calls ShikigamiSystem directly on Steve, past any access check. It checks that a summoned Nue is
 * tracked by TenShadowsSystem as Steve's NUE variant and that only one can exist at a time. It
 * also checks that dismiss removes the summon and returns false when nothing is left.
 */
package com.sysalix.voidscythe.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sysalix.voidscythe.v6.entity.TenShadowsSummonEntity;
import com.sysalix.voidscythe.v6.system.TenShadowsSystem;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/** The King of Curses' shikigami modes, as its usePrimary calls them past the access check. */
class ShikigamiSystemTest {
    @Test
    void summonsAreTenShadowsShikigamiAndDismissReturnsThem() {
        ServerLauncher.Handle h = ServerLauncher.start();
        ServerLevel level = h.level();
        ServerPlayer steve = h.player();
        try {
            // Returns true when a Nue is actually summoned.
            assertTrue(ShikigamiSystem.summonGiantNue(level, steve));
            List<TenShadowsSummonEntity> owned = TenShadowsSystem.owned(steve);
            assertEquals(1, owned.size());
            assertEquals(TenShadowsSummonEntity.Variant.NUE, owned.get(0).variant());
            // With one Nue already owned, the second call refuses and returns false.
            assertFalse(ShikigamiSystem.summonGiantNue(level, steve), "only one Nue at a time");

            assertTrue(ShikigamiSystem.dismiss(level, steve, false));
            // The dismissed entity reports itself removed from the level.
            assertTrue(owned.get(0).m_213877_());
            // Ownership is looked up again after dismiss; the earlier list is a snapshot.
            assertTrue(TenShadowsSystem.owned(steve).isEmpty());
            assertFalse(ShikigamiSystem.dismiss(level, steve, false), "nothing left to dismiss");
        } finally {
            // Removes anything still owned if an assertion failed midway, so no summon leaks into
            // other tests.
            TenShadowsSystem.owned(steve).forEach(e -> e.m_146870_());
        }
    }
}
