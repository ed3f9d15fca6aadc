/*
 * Holds per-tail health, attack and speed multipliers for a biju trial, looked up by tail count,
 * plus a form multiplier that applies only at level 3 and above.
 */
package net.quavivel.biju.bond;

public record NYDOBijuTrialProfile(double healthMultiplier, double attackMultiplier, double speedMultiplier,
		double form3Multiplier) {
	private static final NYDOBijuTrialProfile[] PROFILES = new NYDOBijuTrialProfile[] {
			new NYDOBijuTrialProfile(1.00D, 1.00D, 1.00D, 1.00D),
			new NYDOBijuTrialProfile(1.22D, 0.96D, 0.86D, 1.22D),
			new NYDOBijuTrialProfile(0.96D, 1.06D, 1.22D, 1.18D),
			new NYDOBijuTrialProfile(1.34D, 0.92D, 0.78D, 1.20D),
			new NYDOBijuTrialProfile(1.08D, 1.24D, 0.96D, 1.25D),
			new NYDOBijuTrialProfile(1.02D, 1.16D, 1.14D, 1.22D),
			new NYDOBijuTrialProfile(1.18D, 0.98D, 0.88D, 1.18D),
			new NYDOBijuTrialProfile(0.92D, 0.94D, 1.28D, 1.16D),
			new NYDOBijuTrialProfile(1.26D, 1.18D, 0.90D, 1.24D),
			new NYDOBijuTrialProfile(1.34D, 1.26D, 1.00D, 1.28D)
	};

	public static NYDOBijuTrialProfile forTails(int tails) {
		// Tails is clamped to 1..9, so index 0 is never returned; zero or negative counts map to
		// the one-tail profile, and 10 or more map to nine.
		return PROFILES[Math.max(1, Math.min(9, tails))];
	}

	public double formMultiplier(int targetLevel) {
		return targetLevel >= 3 ? form3Multiplier : 1.0D;
	}
}
