// Stand-in for Minecraft's PlayerEntity (class_1657): profile and inventory; main hand = selected slot.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();

    protected class_1657(GameProfile profile) {
        this.profile = profile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.selectedStack();
    }

    public GameProfile profile() {
        return profile;
    }
}
