// Stand-in for dev.tr7zw.firstperson.api.FirstPersonAPI (First-person Model mod): whether it is drawing the player
// body in first person; the host draws nothing.
package dev.tr7zw.firstperson.api;

public final class FirstPersonAPI {
    private FirstPersonAPI() {
    }

    public static boolean isRenderingPlayer() {
        // Fixed false in this stub.
        return false;
    }
}
