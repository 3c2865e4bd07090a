// Stand-in for IxbeVia's server gate: tells whether the client is on the Ottonien server.
package de.ixbevia;

import java.util.Locale;

import net.minecraft.class_310;

public final class IxbeViaGate {
    private IxbeViaGate() {
    }

    public static boolean isOnOttonien(class_310 client) {
        String address = client.serverAddress();
        return address != null && address.toLowerCase(Locale.ROOT).contains("ottonien");
    }
}
