// Stand-in for software.bernie.geckolib.util.GeckoLibUtil (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.util;

public class GeckoLibUtil {
}
