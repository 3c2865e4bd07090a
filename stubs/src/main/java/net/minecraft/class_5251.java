// Stand-in for Minecraft's TextColor (class_5251): an RGB colour, optionally named after a Formatting.
package net.minecraft;

public final class class_5251 {
    private final int rgb;
    private final String name;

    private class_5251(int rgb, String name) {
        this.rgb = rgb;
        this.name = name;
    }

    public static class_5251 fromRgb(int rgb) {
        return new class_5251(rgb & 0xFFFFFF, null);
    }

    public static class_5251 fromFormatting(class_124 formatting) {
        return formatting.method_543() ? new class_5251(formatting.colorValue(), formatting.getName()) : null;
    }

    public int method_27716() {
        return rgb;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_5251 that && rgb == that.rgb;
    }

    @Override
    public int hashCode() {
        return rgb;
    }

    @Override
    public String toString() {
        return name != null ? name : String.format("#%06X", rgb);
    }
}
