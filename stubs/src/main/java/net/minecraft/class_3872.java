// Stand-in for Minecraft's BookScreen (class_3872): shows one page, re-wrapped when the page index changes.
package net.minecraft;

import java.util.List;

public class class_3872 extends class_437 {
    private class_3931 field_17418;
    private int field_17121 = -1;
    private int field_17119;
    private List<class_5481> cachedLines = List.of();

    public class_3872(class_3931 contents) {
        this(contents, true);
    }

    private class_3872(class_3931 contents, boolean playPageTurnSound) {
        super(class_2561.method_43473());
        // playPageTurnSound is ignored, and there are no page-turn or done buttons, unlike
        // Minecraft's book screen.
        this.field_17418 = contents;
    }

    public void method_17554(class_3931 contents) {
        this.field_17418 = contents;
        this.field_17121 = -1;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        super.method_25394(context, mouseX, mouseY, deltaTicks);
        if (field_17121 != field_17119) {
            cachedLines = field_17418.comp_2438().isEmpty() ? List.of()
                    : field_22793.method_1728(field_17418.comp_2438().get(field_17119), 114);
            field_17121 = field_17119;
        }
        int left = (field_22789 - 192) / 2;
        for (int line = 0; line < cachedLines.size(); line++) {
            context.method_35720(field_22793, cachedLines.get(line), left + 36, 32 + line * 9, 0xFF000000);
        }
    }

    public void turnPage(int delta) {
        field_17119 = Math.max(0, Math.min(field_17119 + delta, field_17418.comp_2438().size() - 1));
    }

    public record class_3931(List<class_2561> comp_2438) {
    }
}
