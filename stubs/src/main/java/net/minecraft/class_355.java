// Stand-in for Minecraft's PlayerListHud (class_355): tab-list header and footer.
package net.minecraft;

public class class_355 {
    private class_2561 header;
    private class_2561 footer;

    public void method_1925(class_2561 header) {
        this.header = header;
    }

    public void method_1924(class_2561 footer) {
        this.footer = footer;
    }

    public class_2561 header() {
        return header;
    }

    public class_2561 footer() {
        return footer;
    }
}
