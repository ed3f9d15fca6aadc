// Stand-in for net.minecraft.Util (Minecraft 1.20.1): clock helpers and the platform handle.
package net.minecraft;

public class Util {
    private Util() {
    }

    /** getMillis: monotonic milliseconds */
    public static long m_137550_() { return System.nanoTime() / 1_000_000L; }

    /** getNanos */
    public static long m_137569_() { return System.nanoTime(); }

    /** getPlatform */
    public static OS m_137581_() { return OS.UNKNOWN; }

    /**
     * Here getPlatform never detects the OS.
     */
    public enum OS {
        LINUX, SOLARIS, WINDOWS, OSX, UNKNOWN;

        /** openUri(String): no desktop here, nothing is opened */
        public void m_137646_(String uri) {
        }
    }
}
