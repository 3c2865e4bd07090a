// Stand-in for Minecraft's ScoreboardObjective (class_266): its display name.
package net.minecraft;

public class class_266 {
    private final class_2561 displayName;

    /**
     * The name is dropped here, while Minecraft's objective keeps it.
     */
    public class_266(String name, class_2561 displayName) {
        this.displayName = displayName;
    }

    public class_2561 method_1114() {
        return displayName;
    }
}
