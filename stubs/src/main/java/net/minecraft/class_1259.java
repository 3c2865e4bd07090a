// Stand-in for Minecraft's BossBar (class_1259): its name (subclass it, e.g. `new class_1259(name) {}`).
package net.minecraft;

public abstract class class_1259 {
    private final class_2561 name;

    protected class_1259(class_2561 name) {
        this.name = name;
    }

    public class_2561 method_5414() {
        return name;
    }
}
