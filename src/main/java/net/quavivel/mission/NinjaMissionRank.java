/*
 * Defines five mission ranks, from D to S, and each one carries a minimum level, a packed colour
 * with a full alpha byte, and a reward scale. Both the minimum level and the reward scale go up
 * with every rank. The lowercase id builds the translation key, so B gives
 * mission.quavivel.rank.b.
 */
package net.quavivel.mission;

public enum NinjaMissionRank {
    D("d", 0, 0xFF8FD6A0, 1.0D),
    C("c", 10, 0xFF7EC8FF, 1.3D),
    B("b", 25, 0xFFC49BFF, 1.75D),
    A("a", 45, 0xFFFFB64A, 2.3D),
    S("s", 70, 0xFFFF5A5A, 3.2D);

    private final String id;
    private final int minLevel;
    private final int color;
    private final double rewardScale;

    NinjaMissionRank(String id, int minLevel, int color, double rewardScale) {
        this.id = id;
        this.minLevel = minLevel;
        this.color = color;
        this.rewardScale = rewardScale;
    }

    public String id() {
        return id;
    }

    public int minLevel() {
        return minLevel;
    }

    public int color() {
        return color;
    }

    public double rewardScale() {
        return rewardScale;
    }

    public String translationKey() {
        return "mission.quavivel.rank." + id;
    }
}
