// Stand-in for software.bernie.geckolib.util.RenderUtils (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.util;

public class RenderUtils {
}
