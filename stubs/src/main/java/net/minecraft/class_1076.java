// Stand-in for Minecraft's LanguageManager (class_1076): the selected language code.
package net.minecraft;

public class class_1076 {
    private final String language = "en_us";

    /**
     * Always "en_us" in this stub; Minecraft returns the language selected in the options.
     */
    public String method_4669() {
        return language;
    }
}
