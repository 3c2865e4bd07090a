// Stand-in for Minecraft's Language (class_2477): en_us strings of vanilla and of every mod the loader finds.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.fabricmc.loader.impl.FabricLoaderImpl;

public final class class_2477 {
    private static class_2477 instance;

    private final Map<String, String> translations;

    private class_2477(Map<String, String> translations) {
        this.translations = Map.copyOf(translations);
    }

    /**
     * Loads vanilla and mod en_us.json files from the classpath on first use, then always returns
     * that one instance. In the game, the client replaces the instance with the language the
     * player has selected.
     */
    public static synchronized class_2477 getInstance() {
        if (instance == null) instance = load();
        return instance;
    }

    public String get(String key) {
        return translations.getOrDefault(key, key);
    }

    private static class_2477 load() {
        ClassLoader loader = class_2477.class.getClassLoader();
        Set<String> namespaces = new LinkedHashSet<>();
        namespaces.add("minecraft");
        FabricLoaderImpl.mods().forEach(mod -> namespaces.add(mod.get("id").getAsString()));
        try {
            Map<String, String> translations = new HashMap<>();
            for (String namespace : namespaces) {
                for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/en_us.json"))) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonParser.parseReader(reader).getAsJsonObject()
                                .entrySet().forEach(entry -> translations.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                }
            }
            return new class_2477(translations);
        } catch (IOException error) {
            throw new IllegalStateException("Cannot read the language files", error);
        }
    }
}
