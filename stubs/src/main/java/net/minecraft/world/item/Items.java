// Stand-in for net.minecraft.world.item.Items (Minecraft 1.20.1): air and the vanilla items the mod names, as plain
// items (stack size 64).
package net.minecraft.world.item;

public final class Items {
    public static final Item f_41830_ = new Item(new Item.Properties());
    public static final Item f_41852_ = new Item(new Item.Properties());
    public static final Item f_41905_ = new Item(new Item.Properties());
    public static final Item f_41938_ = new Item(new Item.Properties());
    public static final Item f_42363_ = new Item(new Item.Properties());
    public static final Item f_42393_ = new Item(new Item.Properties());
    public static final Item f_42401_ = new Item(new Item.Properties());
    public static final Item f_42406_ = new Item(new Item.Properties());
    public static final Item f_42415_ = new Item(new Item.Properties());
    public static final Item f_42416_ = new Item(new Item.Properties());
    public static final Item f_42417_ = new Item(new Item.Properties());
    public static final Item f_42418_ = new Item(new Item.Properties());
    public static final Item f_42455_ = new Item(new Item.Properties());
    public static final Item f_42480_ = new Item(new Item.Properties());
    public static final Item f_42500_ = new Item(new Item.Properties());
    public static final Item f_42516_ = new Item(new Item.Properties());
    public static final Item f_42584_ = new Item(new Item.Properties());
    public static final Item f_42585_ = new Item(new Item.Properties());
    public static final Item f_42616_ = new Item(new Item.Properties());
    public static final Item f_42686_ = new Item(new Item.Properties());
    /** The empty bucket (what a used bucket of fluid becomes). */
    public static final Item f_42446_ = new Item(new Item.Properties().m_41487_(16));
    /** The filled map (MapItem.create hands these out). */
    public static final Item f_42573_ = new MapItem(new Item.Properties());

    static {
        // registered like the game's own entries: air under its vanilla id, the others under their field names
        for (java.lang.reflect.Field f : Items.class.getFields()) {
            try {
                Item v = (Item) f.get(null);
                String path = v == f_41852_ ? "air" : f.getName();
                // Fields are registered in getFields order, which Java leaves unspecified.
                net.minecraftforge.registries.ForgeRegistries.ITEMS.register(new net.minecraft.resources.ResourceLocation("minecraft", path), v);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Items() { }
}
