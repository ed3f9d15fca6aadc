// Stand-in for software.bernie.geckolib.core.object.DataTicket (GeckoLib 4): a typed key for animation data.
package software.bernie.geckolib.core.object;

public class DataTicket<D> {
    private final String id;
    private final Class<? extends D> objectType;

    public DataTicket(String id, Class<? extends D> objectType) {
        this.id = id;
        this.objectType = objectType;
    }

    public String id() { return id; }

    public Class<? extends D> objectType() { return objectType; }
}
