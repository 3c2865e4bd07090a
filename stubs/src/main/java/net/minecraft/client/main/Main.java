// Stand-in for the game as a player starts it: Minecraft with Fabric Loader, IxbeVia and the servers they talk to
// (LibreTranslate, IxbeVia's web API) on loopback; reads one host event a line and prints what the game shows.
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.ixbevia.IxbeViaClient;
import de.ixbevia.chat.ChatPipeline;
import de.ixbevia.chat.ChatSpeakerClassifier;
import de.ixbevia.regions.RegionsServices;
import de.ixbevia.verify.AccountLinkCredentials;
import de.ixbevia.web.IxbeViaWebServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import libretranslate.LibreTranslateServer;
import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.fabricmc.loader.impl.FabricLoaderImpl;
import net.minecraft.*;

public final class Main {
    public static final String PLAYER = "Steve";
    public static final String DEVICE_TOKEN = "device-token-steve";
    public static final String ADMIN_TOKEN = "device-token-admin";
    public static LibreTranslateServer libreTranslate;
    public static IxbeViaWebServer web;
    private static final List<class_1259> BOSS_BARS = new ArrayList<>();
    private static final List<class_9011> SCORES = new ArrayList<>();
    private static class_266 objective;
    private static final String USAGE = """
            events: join <server> [players…] | leave | actionbar|title|subtitle|bossbar|objective|tabheader|tabfooter <text>
              score <owner> [text] | chat <player|npc|unknown> <text> | share <sender> <recipient,…> <original> | <shown>
              hold <item> [name] [| lore line …] | tooltip | book <page> [| page …] | page <+n|-n> | container <title> [| <item> …]
              /<command> | click <label> | type <text> | tab | escape | hover <chat line> | wait [ticks] | show | quit""";

    private Main() {
    }

    /** Starts the servers, points the run's config at them, links the account and loads the mod (once). */
    public static synchronized class_310 start(Path gameDir) throws IOException {
        if (web != null) return class_310.method_1551();
        System.setProperty("fabric.gameDir", gameDir.toString());
        System.setProperty("fabric.configDir", gameDir.resolve("config").toString());
        libreTranslate = new LibreTranslateServer();
        libreTranslate.start();
        web = new IxbeViaWebServer(DEVICE_TOKEN, ADMIN_TOKEN);
        web.start();
        Path config = gameDir.resolve("config/ixbevia-translateutils/config.json");
        JsonObject settings = Files.isRegularFile(config)
                ? JsonParser.parseString(Files.readString(config)).getAsJsonObject() : new JsonObject();
        settings.addProperty("apiUrl", libreTranslate.translateUrl());
        settings.addProperty("translationBundleUrl", web.bundleUrl());
        Files.createDirectories(config.getParent());
        Files.writeString(config, settings.toString());
        AccountLinkCredentials.save(web.baseUrl(), DEVICE_TOKEN, 5);
        RegionsServices.setRegionNames(List.of("Ottonien", "Schwarzberg"));
        for (String item : List.of("paper", "apple", "diamond_sword", "written_book", "book", "stick")) {
            class_7923.field_41178.register(class_2960.method_60655("minecraft", item), new class_1792());
        }
        FabricLoaderImpl.startClient();
        return class_310.method_1551();
    }

    public static void main(String[] args) throws IOException {
        // The game directory is the first bare argument, defaulting to run, where Minecraft reads
        // it from the --gameDir option; after start, events are read from standard input instead
        // of a window being opened.
        class_310 client = start(Path.of(args.length > 0 ? args[0] : "run"));
        System.out.println("game started; " + USAGE);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null && !line.strip().equals("quit");) {
            try {
                if (!line.isBlank()) handle(client, line.strip(), System.out);
            } catch (RuntimeException error) {
                System.out.println("? " + error.getMessage() + "\n" + USAGE);
            }
        }
        client.stop();
        libreTranslate.stop();
        web.stop();
    }

    static void handle(class_310 client, String line, PrintStream out) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] parts = rest.split("\\s*\\|\\s*");
        class_329 hud = client.field_1705;
        switch (line.startsWith("/") ? "/" : words[0]) {
            case "join" -> {
                List<String> join = Arrays.asList(rest.split(" "));
                client.connect(join.getFirst(), PLAYER, join.subList(1, join.size()));
            }
            case "leave" -> client.disconnect();
            case "actionbar" -> hud.method_1758(literal(rest), false);
            case "title" -> hud.method_34004(literal(rest));
            case "subtitle" -> hud.method_34002(literal(rest));
            case "bossbar" -> BOSS_BARS.add(new class_1259(literal(rest)) { });
            case "objective" -> objective = new class_266("sidebar", literal(rest));
            case "score" -> {
                String[] score = rest.split(" ", 2);
                SCORES.add(new class_9011(score[0], SCORES.size() + 1, score.length > 1 ? literal(score[1]) : null, null));
            }
            case "tabheader" -> hud.method_1750().method_1925(literal(rest));
            case "tabfooter" -> hud.method_1750().method_1924(literal(rest));
            case "chat" -> {
                String[] chat = rest.split(" ", 2);
                ChatPipeline.receive(literal(chat[1]), ChatSpeakerClassifier.SpeakerKind.valueOf(chat[0].toUpperCase(Locale.ROOT)));
            }
            case "share" -> {
                String[] share = parts[0].split(" ", 3);
                String id = IxbeViaClient.apiClient().createProtectedChatMessage(share[2], List.of(share[1].split(",")), List.of(parts[1])).join();
                StringBuilder marker = new StringBuilder().appendCodePoint(0xE0001);
                id.codePoints().forEach(c -> marker.appendCodePoint(0xE0000 + c));
                ChatPipeline.receive(literal(share[0] + ": " + parts[1] + marker.appendCodePoint(0xE007F)), ChatSpeakerClassifier.SpeakerKind.PLAYER);
            }
            case "hold" -> client.field_1724.method_31548().setStack(0, stack(parts));
            case "tooltip" -> client.field_1724.method_6047().method_7950(class_1792.class_9635.method_59528(client.field_1687),
                    client.field_1724, class_1836.field_41070).forEach(text -> out.println("tooltip: " + text.getString()));
            case "book" -> client.method_1507(new class_3872(new class_3872.class_3931(Arrays.stream(parts).map(Main::literal).map(class_2561.class::cast).toList())));
            case "page" -> ((class_3872) client.field_1755).turnPage(Integer.parseInt(rest.replace("+", "")));
            case "container" -> client.method_1507(new class_476(literal(parts[0]),
                    Arrays.stream(parts).skip(1).map(item -> stack(new String[]{item})).toList()));
            case "/" -> ClientCommandInternals.executeCommand(line.substring(1));
            case "click" -> client.field_1755.children().stream()
                    .filter(child -> child instanceof class_4185 button && button.message().getString().equals(rest))
                    .findFirst().map(class_4185.class::cast).orElseThrow(() -> new IllegalArgumentException("no button " + rest)).press();
            case "type" -> ((class_342) client.field_1755.focused()).type(rest);
            case "tab" -> client.field_1755.method_25404(new class_11908(258, 0, 0));
            case "escape" -> client.field_1755.method_25404(new class_11908(256, 0, 0));
            case "hover" -> hover(client, Integer.parseInt(rest) - 1, out);
            case "wait" -> {
                for (int tick = rest.isEmpty() ? 20 : Integer.parseInt(rest); tick > 0; tick--) {
                    sleep();
                    client.tick();
                }
            }
            case "show" -> show(client, out);
            default -> throw new IllegalArgumentException("unknown event: " + words[0]);
        }
        client.runTasks();
    }

    private static class_5250 literal(String text) {
        return class_2561.method_43470(text);
    }

    private static class_1799 stack(String[] parts) {
        String[] item = parts[0].split(" ", 2);
        class_1792 type = class_7923.field_41178.get(class_2960.method_60655("minecraft", item[0]));
        if (type == null) throw new IllegalArgumentException("unknown item " + item[0]);
        class_1799 stack = new class_1799(type, 1);
        if (item.length > 1) stack.setCustomName(literal(item[1]));
        return stack.setLore(Arrays.stream(parts).skip(1).map(Main::literal).map(class_2561.class::cast).toList());
    }

    private static void hover(class_310 client, int index, PrintStream out) {
        class_338 chat = client.field_1705.method_1743();
        if (!(client.field_1755 instanceof class_408)) client.method_1507(new class_408(""));
        int height = client.method_22683().method_4502();
        client.render(Math.max(0, chat.messages().get(index).getString().length() - 1) * class_327.GLYPH_WIDTH, chat.lineY(index, height) + 1);
        Set<String> hovers = new LinkedHashSet<>();
        chat.messages().get(index).method_27658((style, segment) -> {
            if (style.method_10969() instanceof class_2568.class_10613 shown) hovers.add(shown.comp_3510().getString());
            return Optional.empty();
        }, class_2583.field_24360);
        hovers.forEach(hover -> out.println("hover: " + hover.replace("\n", " / ")));
    }

    private static void show(class_310 client, PrintStream out) {
        class_329 hud = client.field_1705;
        print(out, "action bar", hud.overlayMessage());
        print(out, "title", hud.title());
        print(out, "subtitle", hud.subtitle());
        BOSS_BARS.forEach(bar -> print(out, "boss bar", bar.method_5414()));
        if (objective != null) print(out, "objective", objective.method_1114());
        SCORES.forEach(score -> print(out, "score " + score.comp_2127(), score.method_55387()));
        print(out, "tab header", hud.method_1750().header());
        print(out, "tab footer", hud.method_1750().footer());
        List<class_2561> chat = hud.method_1743().messages();
        for (int index = 0; index < chat.size(); index++) print(out, "chat " + (index + 1), chat.get(index));
        if (client.field_1755 != null) out.println("screen: " + client.field_1755.getClass().getSimpleName());
        client.render(-1, -1).drawn().forEach(text -> out.println("drawn: " + text));
    }

    private static void print(PrintStream out, String label, class_2561 text) {
        if (text != null) out.println(label + ": " + text.getString());
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
