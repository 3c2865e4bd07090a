// Stand-in for IxbeVia's RP-name services: account -> role-play name, and names protected from translation.
package de.ixbevia.rpnames;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public final class RpNamesServices {
    private static final Map<String, String> RP_NAMES = new ConcurrentHashMap<>();
    private static final Set<String> OTHER_NAMES = new CopyOnWriteArraySet<>();

    private RpNamesServices() {
    }

    public static Set<String> translationProtectedNames() {
        Set<String> names = new LinkedHashSet<>(RP_NAMES.values());
        names.addAll(OTHER_NAMES);
        return Set.copyOf(names);
    }

    public static Optional<String> knownRpNameForDisplay(String account) {
        return Optional.ofNullable(RP_NAMES.get(account.toLowerCase(Locale.ROOT)));
    }

    /** Sets the RP name shown for an account. */
    public static void putRpName(String account, String rpName) {
        RP_NAMES.put(account.toLowerCase(Locale.ROOT), rpName);
    }

    /** Adds a retinue or fief name that is protected as well. */
    public static void addProtectedName(String name) {
        OTHER_NAMES.add(name);
    }
}
