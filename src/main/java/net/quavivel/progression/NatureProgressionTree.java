/*
 * Defines a fixed, immutable table of nature nodes for a progression tree. It has five basic nodes
 * with no parents and nine advanced nodes, each of which names the ids of the nodes it depends on.
 * Every node carries a translation key, a colour with a leading 0xFF byte, x/y placement values,
 * an icon path and an icon size. The two factory helpers set the parents list and the advanced
 * flag, so each kind of entry is built the same way.
 */
package net.quavivel.progression;

import java.util.List;

public final class NatureProgressionTree {
    /**
     * Parents holds node ids as plain strings, so each one must match an id elsewhere in NODES
     * exactly; nothing here checks that it does.
     */
    public record Node(String id, String titleKey, int color, int x, int y, List<String> parents, String iconPath,
                       int iconSize, boolean advanced) {
    }

    /**
     * Basic nodes are listed before advanced ones, so every parent id appears earlier in the list
     * than any node naming it. Jinton is the only node with three parents, and its title key does
     * not follow the id-based advancement pattern the other advanced nodes use.
     */
    public static final List<Node> NODES = List.of(
            basic("katon", "gui.quavivel.ninja_card.nature.katon", 0xFFFF6A3D, 150, 24,
                    "textures/item/katon.png", 350),
            basic("futon", "gui.quavivel.ninja_card.nature.futon", 0xFFA9F0B4, 54, 84,
                    "textures/item/futon.png", 350),
            basic("suiton", "gui.quavivel.ninja_card.nature.suiton", 0xFF62B9FF, 246, 84,
                    "textures/item/suiton.png", 350),
            basic("doton", "gui.quavivel.ninja_card.nature.doton", 0xFFC49A60, 86, 202,
                    "textures/item/doton.png", 350),
            basic("raiton", "gui.quavivel.ninja_card.nature.raiton", 0xFFE8E46A, 214, 202,
                    "textures/item/raiton.png", 350),
            advanced("shakuton", "advancements.shakuton_acquired.title", 0xFFFF9B42, 96, 62,
                    "textures/item/shakuton.png", 350, "katon", "futon"),
            advanced("futton", "advancements.futton_acquired.title", 0xFFB9FAE7, 204, 62,
                    "textures/item/futton.png", 350, "katon", "suiton"),
            advanced("hyoton", "advancements.hyoton_acquired.title", 0xFFD5F4FF, 150, 118,
                    "textures/item/hyoton.png", 350, "futon", "suiton"),
            advanced("jiton", "advancements.jiton_acquired.title", 0xFFD5BC76, 66, 150,
                    "textures/item/ninjutsu.png", 64, "futon", "doton"),
            advanced("yooton", "advancements.yooton_acquired.title", 0xFFFF7040, 118, 164,
                    "textures/item/yooton.png", 70, "katon", "doton"),
            advanced("mokuton", "advancements.mokuton_acquired.title", 0xFF6FD48A, 182, 164,
                    "textures/item/mokuton_symbol.png", 350, "doton", "suiton"),
            advanced("ranton", "advancements.ranton_acquired.title", 0xFF69D7FF, 234, 150,
                    "textures/item/ranton.png", 350, "raiton", "suiton"),
            advanced("bakuton", "advancements.bakuton_acquired.title", 0xFFFFB34C, 150, 236,
                    "textures/item/bakuton.png", 350, "doton", "raiton"),
            advanced("jinton", "advancements.kekkei_tota_awakened.title", 0xFFEFE9C8, 150, 282,
                    "textures/item/jinton.png", 350, "katon", "doton", "futon")
    );

    private NatureProgressionTree() {
    }

    /**
     * Basic nodes always get an empty parents list and advanced set to false.
     */
    private static Node basic(String id, String key, int color, int x, int y, String iconPath, int iconSize) {
        return new Node(id, key, color, x, y, List.of(), iconPath, iconSize, false);
    }

    /**
     * The varargs are copied into an immutable list, so later changes to the array cannot alter
     * the node. Advanced is true even when no parents are passed.
     */
    private static Node advanced(String id, String key, int color, int x, int y, String iconPath, int iconSize,
                                 String... parents) {
        return new Node(id, key, color, x, y, List.of(parents), iconPath, iconSize, true);
    }
}
