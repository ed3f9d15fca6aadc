// Stand-in for dev.tr7zw.entityculling.versionless.access.Cullable (host library; no real behaviour beyond what the mod calls).
package dev.tr7zw.entityculling.versionless.access;

public class Cullable {
}
