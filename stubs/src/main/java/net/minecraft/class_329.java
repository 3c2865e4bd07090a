// Stand-in for Minecraft's InGameHud (class_329): keeps action bar, title, subtitle; draws the held-item name.
package net.minecraft;

public class class_329 {
    private final class_310 client;
    private final class_338 chatHud = new class_338();
    private final class_355 playerListHud = new class_355();
    private class_2561 overlayMessage;
    private class_2561 title;
    private class_2561 subtitle;
    private int ticks;

    public class_329(class_310 client) {
        this.client = client;
    }

    public void method_1758(class_2561 message, boolean tinted) {
        // The tinted flag is ignored, and the message stays until replaced rather than fading
        // after a while as in Minecraft.
        this.overlayMessage = message;
    }

    public void method_34004(class_2561 title) {
        this.title = title;
    }

    public void method_34002(class_2561 subtitle) {
        this.subtitle = subtitle;
    }

    private void method_1749(class_332 context) {
        if (client.field_1724 == null) return;
        // The held item's name is drawn every frame, not only for a while after switching items as
        // in Minecraft.
        class_1799 stack = client.field_1724.method_6047();
        if (stack.method_7960()) return;
        class_2561 name = stack.method_7964();
        int width = client.field_1772.width(name.getString());
        class_1041 window = client.method_22683();
        context.method_60649(client.field_1772, name, (window.scaledWidth() - width) / 2, window.method_4502() - 59, width, 0xFFFFFFFF);
    }

    public class_338 method_1743() {
        return chatHud;
    }

    public class_355 method_1750() {
        return playerListHud;
    }

    public int method_1738() {
        return ticks;
    }

    public void tick() {
        ticks++;
    }

    public void render(class_332 context) {
        method_1749(context);
    }

    public class_2561 overlayMessage() {
        return overlayMessage;
    }

    public class_2561 title() {
        return title;
    }

    public class_2561 subtitle() {
        return subtitle;
    }
}
