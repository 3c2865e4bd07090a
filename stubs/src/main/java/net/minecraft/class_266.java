// Stand-in for Minecraft's ScoreboardObjective (class_266): name and display name.
package net.minecraft;

public class class_266 {
    private final String name;
    private class_2561 displayName;

    public class_266(String name, class_2561 displayName) {
        this.name = name;
        this.displayName = displayName;
    }

    public class_2561 method_1114() {
        return displayName;
    }

    public String name() {
        return name;
    }

    public void setDisplayName(class_2561 displayName) {
        this.displayName = displayName;
    }
}
