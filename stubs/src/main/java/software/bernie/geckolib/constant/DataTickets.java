// Stand-in for software.bernie.geckolib.constant.DataTickets (host library; no real behaviour beyond what the mod calls).
package software.bernie.geckolib.constant;

public class DataTickets {
}
