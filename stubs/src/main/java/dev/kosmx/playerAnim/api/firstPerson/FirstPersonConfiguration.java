// Stand-in for dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration (host library; no real behaviour beyond what the mod calls).
package dev.kosmx.playerAnim.api.firstPerson;

public class FirstPersonConfiguration {
}
