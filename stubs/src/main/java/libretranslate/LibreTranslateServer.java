// Stand-in for a LibreTranslate server: POST /translate on loopback, German -> English word by word from a small list.
package libretranslate;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LibreTranslateServer {
    private static final Gson GSON = new Gson();
    // Letters, digits and '_' form one word, so XUNIT0X markers and name placeholders stay whole (and unknown).
    private static final Pattern WORD = Pattern.compile("[\\p{L}\\p{N}_]+");
    private final Map<String, String> words = loadWords();
    private final AtomicInteger tooManyRequests = new AtomicInteger();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public synchronized void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "libretranslate-standin");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/translate", this::handle);
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    /** The URL the mod's apiUrl setting points to. */
    public String translateUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/translate";
    }

    /** Every q received at /translate, in order (also the refused ones). */
    public List<String> receivedTexts() {
        return List.copyOf(received);
    }

    /** The next n requests are answered with HTTP 429. */
    public void failNextWith429(int n) {
        tooManyRequests.set(n);
    }

    /**
     * Looks up each word on its own and keeps unknown words, spaces and punctuation as they are,
     * so German word order survives; a real LibreTranslate server translates whole sentences with
     * its models.
     */
    private String translate(String text) {
        Matcher matcher = WORD.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String word = matcher.group();
            String english = words.get(word.toLowerCase(Locale.ROOT));
            matcher.appendReplacement(out, Matcher.quoteReplacement(english == null ? word : withCaseOf(word, english)));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            JsonObject request;
            try {
                request = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            } catch (RuntimeException invalid) {
                // A body that is not JSON counts as having no q and gets 400; a real server also
                // reads form-encoded fields.
                request = null;
            }
            String q = string(request, "q");
            if (q != null) received.add(q);
            if (tooManyRequests.getAndUpdate(left -> Math.max(0, left - 1)) > 0) {
                send(exchange, 429, error("Too many requests"));
            } else if (q == null || !"de".equals(string(request, "source")) && !"auto".equals(string(request, "source"))
                    || !"en".equals(string(request, "target"))) {
                // Only de or auto to en is served and other pairs get 400, while a real server
                // accepts every pair it has language models for.
                send(exchange, 400, error("Invalid request"));
            } else {
                JsonObject answer = new JsonObject();
                answer.addProperty("translatedText", translate(q));
                send(exchange, 200, answer);
            }
        }
    }

    private static String withCaseOf(String german, String english) {
        boolean upper = Character.isUpperCase(german.codePointAt(0));
        String first = english.substring(0, 1);
        return (upper ? first.toUpperCase(Locale.ROOT) : first) + english.substring(1);
    }

    private static String string(JsonObject object, String name) {
        return object != null && object.has(name) && object.get(name).isJsonPrimitive() ? object.get(name).getAsString() : null;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonObject body) throws IOException {
        byte[] data = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static Map<String, String> loadWords() {
        Map<String, String> words = new HashMap<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                LibreTranslateServer.class.getResourceAsStream("/libretranslate/de-en.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                int separator = line.indexOf('=');
                if (line.isBlank() || line.startsWith("#") || separator < 0) continue;
                words.put(line.substring(0, separator).trim().toLowerCase(Locale.ROOT), line.substring(separator + 1).trim());
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return Map.copyOf(words);
    }
}
