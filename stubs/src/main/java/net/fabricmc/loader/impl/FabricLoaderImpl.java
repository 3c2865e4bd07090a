// Stand-in for Fabric Loader's FabricLoaderImpl: reads every fabric.mod.json on the classpath and starts the client.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_7157;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    private static List<JsonObject> mods;
    private final Map<Class<?>, Object> instances = new HashMap<>();

    private FabricLoaderImpl() {
    }

    public static void startClient() {
        for (ClientModInitializer initializer : INSTANCE.getEntrypoints("client", ClientModInitializer.class))
            initializer.onInitializeClient();
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        ClientCommandInternals.setActiveDispatcher(dispatcher);
        // Fires the registration callback once, right after the initializers, with a fresh
        // dispatcher; Fabric fires it when the client joins a world.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157());
    }

    @Override
    public Path getConfigDir() {
        // The config directory has its own property, defaulting to run/config; Fabric Loader uses
        // the config folder inside the game directory.
        return Path.of(System.getProperty("fabric.configDir", "run/config"));
    }

    @Override
    public Path getGameDir() {
        return Path.of(System.getProperty("fabric.gameDir", "run"));
    }

    @Override
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (String className : entrypointClasses(key))
            result.add(type.cast(instance(load(className))));
        return result;
    }

    private static List<String> entrypointClasses(String key) {
        List<String> names = new ArrayList<>();
        for (JsonObject mod : mods()) {
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has(key)) continue;
            for (JsonElement entry : entrypoints.getAsJsonArray(key))
                names.add(entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString());
        }
        return names;
    }

    /** Every fabric.mod.json on the classpath, read once. */
    public static synchronized List<JsonObject> mods() {
        if (mods != null) return mods;
        List<JsonObject> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    found.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods = List.copyOf(found);
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className, true, FabricLoaderImpl.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Entrypoint class not found: " + className, e);
        }
    }

    private synchronized Object instance(Class<?> type) {
        Object instance = instances.get(type);
        if (instance != null) return instance;
        try {
            instance = type.getDeclaredConstructor().newInstance();
            instances.put(type, instance);
            return instance;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot instantiate entrypoint " + type.getName(), e);
        }
    }
}
