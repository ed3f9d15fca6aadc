/*
 * Holds constant link strings and a credits name list. The private constructor blocks instances.
 */
package net.quavivel;

public final class NydoLinks {
	public static final String DISCORD = "https://chat.example/invite";
	public static final String PATREON = "https://support.example/page";
	public static final String[] CREDITS = new String[] {"helper-one", "helper-two"};

	private NydoLinks() {
	}
}
