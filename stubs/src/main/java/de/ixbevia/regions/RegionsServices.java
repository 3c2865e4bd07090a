// Stand-in for IxbeVia's region services: the region names protected from translation.
package de.ixbevia.regions;

import java.util.Collection;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class RegionsServices {
    private static final Set<String> NAMES = new CopyOnWriteArraySet<>();

    private RegionsServices() {
    }

    public static Set<String> translationProtectedNames() {
        return Set.copyOf(NAMES);
    }

    /** Replaces the known region names. */
    public static void setRegionNames(Collection<String> names) {
        NAMES.clear();
        NAMES.addAll(names);
    }
}
