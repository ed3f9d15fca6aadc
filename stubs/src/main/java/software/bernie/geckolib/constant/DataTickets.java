// Stand-in for software.bernie.geckolib.constant.DataTickets (GeckoLib 4): keys of AnimationState data.
package software.bernie.geckolib.constant;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import software.bernie.geckolib.core.object.DataTicket;

/**
 * GeckoLib defines many more tickets, and only these two exist here.
 */
public final class DataTickets {
    public static final DataTicket<Entity> ENTITY = new DataTicket<>("entity", Entity.class);
    public static final DataTicket<ItemDisplayContext> ITEM_RENDER_PERSPECTIVE = new DataTicket<>("item_render_perspective", ItemDisplayContext.class);

    private DataTickets() {
    }
}
