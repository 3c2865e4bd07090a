// Stand-in for Minecraft's Screen (class_437): title, children, init, focus, Escape to close, drawing the children.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class class_437 extends class_362 implements class_4068 {
    private final class_2561 title;
    private final List<class_364> children = new ArrayList<>();
    protected class_310 field_22787;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Called by setScreen: attaches the client and size, then builds the widgets afresh. */
    public void init(class_310 client, int width, int height) {
        // Widgets are rebuilt on every call, where Minecraft builds them once and later only
        // repositions them.
        this.field_22787 = client;
        this.field_22789 = width;
        this.field_22790 = height;
        this.field_22793 = client.field_1772;
        method_41843();
    }

    protected void method_25426() {
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public class_2561 method_25440() {
        return title;
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        children.add(child);
        return child;
    }

    protected void method_41843() {
        children.clear();
        focus(null);
        method_25426();
    }

    protected void method_48265(class_364 element) {
        focus(element);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        for (class_364 child : children) {
            if (child instanceof class_4068 drawable) drawable.method_25394(context, mouseX, mouseY, deltaTicks);
        }
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Only Escape is handled, without consulting shouldCloseOnEsc; Tab and arrow-key focus
        // moves that Minecraft's Screen performs return false here.
        if (input.comp_4795() == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    @Override
    public List<class_364> children() {
        return Collections.unmodifiableList(children);
    }
}
