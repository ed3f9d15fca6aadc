/*
 * Fixed progression of NPC ranks, each carrying base stats: ninja level, max health, attack
 * damage, chakra capacity and movement speed, all of which rise from ACADEMY to KAGE. Declaration
 * order matters because ordinals are compared elsewhere and next cycles through it.
 */
package net.quavivel.customnpc;

public enum NYDOCustomNpcRank {
    ACADEMY(10, 35.0, 2.5, 500.0, 0.27),
    GENIN(25, 55.0, 4.0, 1_200.0, 0.29),
    CHUNIN(50, 90.0, 6.5, 2_500.0, 0.30),
    JONIN(85, 150.0, 9.0, 5_000.0, 0.31),
    ANBU(105, 190.0, 11.0, 6_500.0, 0.32),
    KAGE(150, 300.0, 15.0, 10_000.0, 0.33);

    private final int ninjaLevel;
    private final double maxHealth;
    private final double attackDamage;
    private final double chakraCapacity;
    private final double movementSpeed;

    NYDOCustomNpcRank(int ninjaLevel, double maxHealth, double attackDamage,
                      double chakraCapacity, double movementSpeed) {
        this.ninjaLevel = ninjaLevel;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.chakraCapacity = chakraCapacity;
        this.movementSpeed = movementSpeed;
    }

    public int ninjaLevel() {
        return ninjaLevel;
    }

    public double maxHealth() {
        return maxHealth;
    }

    public double attackDamage() {
        return attackDamage;
    }

    public double chakraCapacity() {
        return chakraCapacity;
    }

    public double movementSpeed() {
        return movementSpeed;
    }

    /**
     * Cycles in declaration order and wraps around, so KAGE.next() is ACADEMY.
     */
    public NYDOCustomNpcRank next() {
        NYDOCustomNpcRank[] values = values();
        return values[(ordinal() + 1) % values.length];
    }
}
