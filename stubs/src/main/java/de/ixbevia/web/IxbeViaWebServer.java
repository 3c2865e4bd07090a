// Stand-in for IxbeVia's web API on loopback: approved translation bundle, candidate upload and admin-access check.
package de.ixbevia.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class IxbeViaWebServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String SOURCE = "de";
    private static final String TARGET = "en";

    private record Entry(String key, String kind, String contextKey, String source, String translation, int revision) {
    }

    private record Document(int schemaVersion, long bundleVersion, String sourceLanguage, String targetLanguage,
            String generatedAt, List<Entry> entries, String sha256) {
    }

    private record Served(String json, String etag) {
    }

    private final String deviceToken;
    private volatile String adminToken;
    private final List<Entry> entries = loadEntries();
    private final List<JsonObject> candidates = new CopyOnWriteArrayList<>();
    private final AtomicInteger bundleRequests = new AtomicInteger();
    private volatile boolean wrongHash;
    private long bundleVersion;
    private Served bundle;
    private Served tamperedBundle;
    private HttpServer server;

    public IxbeViaWebServer(String deviceToken, String adminToken) {
        this.deviceToken = deviceToken;
        this.adminToken = adminToken;
    }

    public synchronized void start() {
        buildBundle();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ixbevia-web-standin");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/api/v1/translate-utils/bundle", this::bundle);
        server.createContext("/api/v1/translate-utils/candidates", this::candidates);
        server.createContext("/api/v1/translate-utils/admin-access", this::adminAccess);
        server.start();
    }

    public synchronized void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The URL the mod's translationBundleUrl setting points to. */
    public String bundleUrl() {
        return baseUrl() + "/api/v1/translate-utils/bundle";
    }

    /** Serves (true) a bundle whose sha256 does not match its entries, under its own ETag. */
    public void serveWrongHash(boolean wrong) {
        wrongHash = wrong;
    }

    /** Adds an approved phrase (contextKey "" when null) and publishes the next bundle version. */
    public synchronized void approve(String kind, String source, String translation, String contextKey) {
        entries.add(entry(kind, source, translation, contextKey == null ? "" : contextKey));
        buildBundle();
    }

    /** Grants (or moves) admin access to the device holding this token. */
    public void setAdminToken(String token) {
        adminToken = token;
    }

    public int bundleRequestCount() {
        return bundleRequests.get();
    }

    /** Every accepted candidate document, in order of arrival. */
    public List<JsonObject> candidateDocuments() {
        return List.copyOf(candidates);
    }

    /** The "text" of every candidate in every accepted document. */
    public List<String> candidateTexts() {
        List<String> texts = new ArrayList<>();
        for (JsonObject document : candidates) {
            document.getAsJsonArray("candidates").forEach(candidate -> texts.add(candidate.getAsJsonObject().get("text").getAsString()));
        }
        return texts;
    }

    private void bundle(HttpExchange exchange) throws IOException {
        try (exchange) {
            bundleRequests.incrementAndGet();
            String query = "&" + exchange.getRequestURI().getRawQuery() + "&";
            if (!"GET".equals(exchange.getRequestMethod()) || !query.contains("&source=" + SOURCE + "&") || !query.contains("&target=" + TARGET + "&")) {
                send(exchange, 404, null, "{\"error\":\"no bundle for this language pair\"}");
                return;
            }
            Served served;
            synchronized (this) {
                served = wrongHash ? tamperedBundle : bundle;
            }
            if (served.etag().equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
                exchange.sendResponseHeaders(304, -1);
                return;
            }
            send(exchange, 200, served.etag(), served.json());
        }
    }

    private void candidates(HttpExchange exchange) throws IOException {
        try (exchange) {
            // A linked device's token; an admin's device token is accepted as well.
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            if (!"POST".equals(exchange.getRequestMethod()) || !bearer(authorization, deviceToken) && !bearer(authorization, adminToken)) {
                send(exchange, 401, null, "{\"error\":\"unauthorized\"}");
                return;
            }
            JsonObject document;
            try {
                document = GSON.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            } catch (RuntimeException invalid) {
                document = null;
            }
            if (document == null) {
                send(exchange, 400, null, "{\"error\":\"invalid document\"}");
                return;
            }
            candidates.add(document);
            send(exchange, 202, null, "{\"accepted\":" + document.getAsJsonArray("candidates").size() + "}");
        }
    }

    private void adminAccess(HttpExchange exchange) throws IOException {
        try (exchange) {
            boolean admin = "GET".equals(exchange.getRequestMethod())
                    && bearer(exchange.getRequestHeaders().getFirst("Authorization"), adminToken);
            send(exchange, admin ? 200 : 403, null, admin ? "{\"admin\":true}" : "{\"error\":\"forbidden\"}");
        }
    }

    private synchronized void buildBundle() {
        bundleVersion++;
        String generatedAt = Instant.now().toString();
        String hash = contentHash(entries);
        bundle = served(generatedAt, hash);
        tamperedBundle = served(generatedAt, sha256("tampered:" + hash));
    }

    private Served served(String generatedAt, String sha256) {
        return new Served(GSON.toJson(new Document(1, bundleVersion, SOURCE, TARGET, generatedAt, entries, sha256)),
                "\"v" + bundleVersion + "-" + sha256.substring(0, 16) + "\"");
    }

    private static Entry entry(String kind, String source, String translation, String contextKey) {
        String key = (SOURCE + "|" + TARGET + "|" + kind + "|" + contextKey + "|" + source.trim().replaceAll("\\s+", " "))
                .toLowerCase(Locale.ROOT);
        return new Entry(key, kind, contextKey, source, translation, 1);
    }

    // Canonical form: "bundle-content-v1" then key, kind, contextKey, source, translation, revision of every
    // entry, each written as <UTF-8 byte length>:<value>.
    private static String contentHash(List<Entry> entries) {
        StringBuilder canonical = new StringBuilder(lengthPrefixed("bundle-content-v1"));
        for (Entry entry : entries) {
            for (String field : new String[]{entry.key(), entry.kind(), entry.contextKey(), entry.source(),
                    entry.translation(), String.valueOf(entry.revision())}) {
                canonical.append(lengthPrefixed(field));
            }
        }
        return sha256(canonical.toString());
    }

    private static String lengthPrefixed(String value) {
        return value.getBytes(StandardCharsets.UTF_8).length + ":" + value;
    }

    private static String sha256(String value) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException(error);
        }
    }

    private static boolean bearer(String authorization, String token) {
        return ("Bearer " + token).equals(authorization);
    }

    private static void send(HttpExchange exchange, int status, String etag, String json) throws IOException {
        byte[] data = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        if (etag != null) exchange.getResponseHeaders().set("ETag", etag);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    private static List<Entry> loadEntries() {
        List<Entry> entries = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                IxbeViaWebServer.class.getResourceAsStream("/ixbevia-web/approved-phrases.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] parts = line.split("\\|", -1);
                entries.add(entry(parts[0].trim(), parts[1].trim(), parts[2].trim(), parts.length > 3 ? parts[3].trim() : ""));
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        return entries;
    }
}
