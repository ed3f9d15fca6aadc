package callaria.ben10.common.aliens;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The aliens an Omnitrix starts with, in dial order. The entries are suppliers because the alien
 * registry is filled after the items that name a set are made.
 */
public class AliensSet {

    private final List<Supplier<Alien>> aliens;

    @SafeVarargs
    public AliensSet(Supplier<Alien>... aliens) {
        // List.of rejects null suppliers and gives a list that cannot be changed.
        this.aliens = List.of(aliens);
    }

    public List<Alien> getAliens() {
        // Each call builds a fresh list, so the Omnitrix gets a copy of its own.
        List<Alien> list = new ArrayList<>();
        for (Supplier<Alien> alien : aliens) {
            list.add(alien.get());
        }
        return list;
    }
}
