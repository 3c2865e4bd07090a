// Stand-in for Minecraft's ConfirmLinkScreen (class_407): asks before opening a link; closing returns to the parent.
package net.minecraft;

import java.net.URI;

public class class_407 extends class_410 {
    private final class_437 parent;
    private final URI link;

    private class_407(class_437 parent, URI link) {
        super(class_2561.method_43470("Open this link?"), class_2561.method_43470(link.toString()));
        this.parent = parent;
        this.link = link;
    }

    /**
     * This has no buttons and never opens the link.
     */
    public static void method_61033(class_437 parent, URI uri) {
        class_310.method_1551().method_1507(new class_407(parent, uri));
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    public URI link() {
        return link;
    }
}
