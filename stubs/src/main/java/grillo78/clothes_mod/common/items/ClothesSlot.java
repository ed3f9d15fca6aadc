// Stand-in for grillo78.clothes_mod.common.items.ClothesSlot (Clothes mod): the clothing slots; the id is the slot
// index in the clothes inventory.
package grillo78.clothes_mod.common.items;

public enum ClothesSlot {
    WRIST;

    public int getID() {
        return ordinal();
    }
}
