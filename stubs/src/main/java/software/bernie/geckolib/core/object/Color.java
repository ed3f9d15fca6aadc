// Stand-in for software.bernie.geckolib.core.object.Color (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.core.object;

public class Color {
}
