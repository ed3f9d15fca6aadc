// Stand-in for dev.tr7zw.firstperson.api.FirstPersonAPI (host library; no real behaviour beyond what the mod calls).
package dev.tr7zw.firstperson.api;

public class FirstPersonAPI {
}
