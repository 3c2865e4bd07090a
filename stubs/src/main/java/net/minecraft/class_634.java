// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the connection's tab-list entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_634 {
    private final List<class_640> playerList;

    public class_634(Collection<class_640> playerList) {
        this.playerList = new ArrayList<>(playerList);
    }

    public Collection<class_640> method_2880() {
        return playerList;
    }
}
