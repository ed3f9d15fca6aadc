package com.sysalix.voidscythe.v6.system;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.server.standin.ServerLauncher;

import org.junit.jupiter.api.Test;

/**
 * The opt-in power smoke test runs when the server has started and -Dvoidscythe.powerSmokeTest=true is set. All tests
 * share one server, so the test posts the launcher's ServerStartedEvent again with the property set. In this build
 * LegendaryAccess is restricted and the smoke test's probe player is not on its list, so Great Sage's activation is
 * denied and the start reports that failure (every power checked before it passes).
 */
class PowerUseSmokeTestTest {
    private static final String PROPERTY = "voidscythe.powerSmokeTest";

    @Test
    void startRunsTheSmokeTestOnlyWhenAskedAndPrintsWhatItFinds() {
        MinecraftServer server = ServerLauncher.start().server();
        // Without the property, the repeated start event prints nothing from the smoke test.
        assertFalse(printedOnErr(() -> MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server))).contains("POWER_SMOKE_TEST"));

        // Compared by identity, so the clean-up removes only entities that were not there before
        // the run.
        Set<Entity> before = Collections.newSetFromMap(new IdentityHashMap<>());
        server.m_129785_().forEach(level -> level.m_8583_().forEach(before::add));
        System.setProperty(PROPERTY, "true");
        try {
            String err = printedOnErr(() -> assertThrows(IllegalStateException.class,
                    () -> MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server))));
            assertTrue(err.contains("ERROR LegendaryPowerSmokeTest - POWER_SMOKE_TEST_FAIL"), err);
            assertTrue(err.contains("Great Sage did not activate an owned technique through its natural-language path"), err);
            assertFalse(err.contains("POWER_SMOKE_TEST_PASS"), err);
        } finally {
            // Cleared in the finally so later tests that post the start event on the shared server
            // do not run the smoke test.
            System.clearProperty(PROPERTY);
            // the failed run stops before its own clean-up: remove what it left in the level (its zombie, techniques)
            for (ServerLevel level : server.m_129785_()) {
                // Collected first, then removed, so no entity leaves the level while its entities
                // are being iterated.
                List<Entity> left = new ArrayList<>();
                level.m_8583_().forEach(e -> { if (!before.contains(e)) left.add(e); });
                left.forEach(Entity::m_146870_);
            }
        }
    }

    private static String printedOnErr(Runnable action) {
        PrintStream original = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            // Restored in the finally so an exception from the action does not leave System.err
            // redirected. The exception then propagates and nothing is returned.
            System.setErr(original);
        }
        String text = captured.toString(StandardCharsets.UTF_8);
        // Echoed to the real stream so the run's output still shows in the test log.
        original.print(text);
        return text;
    }
}
