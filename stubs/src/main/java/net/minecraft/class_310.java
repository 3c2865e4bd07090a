// Stand-in for Minecraft's MinecraftClient (class_310): HUD, screen, player, world and resources; the host drives it.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;

public class class_310 extends class_4093 {
    private static class_310 instance;

    public final class_329 field_1705;
    public class_746 field_1724;
    public class_638 field_1687;
    public final class_315 field_1690 = new class_315();
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final class_1041 window = new class_1041(480, 270);
    private final class_1076 languageManager = new class_1076();
    private final class_3268 defaultPack = new class_3268();
    private final class_3300 resourceManager = this::packResources;
    private class_634 networkHandler;
    private String serverAddress;

    private class_310() {
        this.field_1705 = new class_329(this);
    }

    public static synchronized class_310 method_1551() {
        if (instance == null) instance = new class_310();
        return instance;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    /**
     * A null screen only clears the field here, where Minecraft also calls the old screen's
     * removed() and opens the title screen when no world is loaded.
     */
    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen == null) return;
        screen.init(this, window.scaledWidth(), window.method_4502());
        ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, window.scaledWidth(), window.method_4502());
    }

    public class_1076 method_1526() {
        return languageManager;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public Path method_1479() {
        return FabricLoader.getInstance().getGameDir().resolve("resourcepacks");
    }

    public class_3268 method_45573() {
        return defaultPack;
    }

    public class_1041 method_22683() {
        return window;
    }

    // Every resourcepacks/<pack>/assets/<ns>/<path>, packs in name order.
    private List<class_3298> packResources(class_2960 id) {
        // Only unpacked pack folders are read, and every one of them, whether enabled or not,
        // unlike Minecraft's resource manager, which uses only the selected packs.
        List<class_3298> found = new ArrayList<>();
        if (!Files.isDirectory(method_1479())) return found;
        try (Stream<Path> packs = Files.list(method_1479())) {
            for (Path pack : packs.filter(Files::isDirectory).sorted().toList()) {
                Path file = pack.resolve("assets").resolve(id.getNamespace()).resolve(id.getPath());
                if (Files.isRegularFile(file)) found.add(new class_3298(new class_3262() { }, file));
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return found;
    }

    // ---- host side ----

    public void tick() {
        // Only END_CLIENT_TICK fires here; Fabric's START_CLIENT_TICK is never invoked.
        runTasks();
        field_1705.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void connect(String serverAddress, String playerName, List<String> otherPlayers) {
        // Neither INIT nor JOIN of ClientPlayConnectionEvents fires here, though Fabric raises
        // both on a real join.
        if (networkHandler != null) disconnect();
        List<class_640> entries = new ArrayList<>();
        entries.add(new class_640(new GameProfile(playerName)));
        for (String other : otherPlayers) entries.add(new class_640(new GameProfile(other)));
        this.networkHandler = new class_634(entries);
        this.field_1687 = new class_638();
        this.field_1724 = new class_746();
        this.serverAddress = serverAddress;
    }

    public String serverAddress() {
        return serverAddress;
    }

    public void disconnect() {
        if (networkHandler == null) return;
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        networkHandler = null;
        field_1724 = null;
        field_1687 = null;
        serverAddress = null;
    }

    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
    }

    /** Draws the held-item name and the current screen, fires the screen's after-render event. */
    public class_332 render(int mouseX, int mouseY) {
        class_332 context = new class_332();
        field_1705.render(context);
        class_437 screen = field_1755;
        if (screen != null) {
            screen.method_25394(context, mouseX, mouseY, 0f);
            ScreenEvents.afterRender(screen).invoker().afterRender(screen, context, mouseX, mouseY, 0f);
        }
        return context;
    }
}
