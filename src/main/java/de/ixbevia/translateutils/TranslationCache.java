package de.ixbevia.translateutils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/** Persistent local translation cache stored as a JSON document. */
final class TranslationCache {
    private static final int SCHEMA_VERSION = 1;
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    static final class CacheFile { int schemaVersion = SCHEMA_VERSION; List<Entry> entries = new ArrayList<>(); }

    static final class Entry {
        String scope;
        String sourceLanguage;
        String targetLanguage;
        String original;
        String translation;
        String updatedAt;

        Entry() {
        }

        Entry(TranslationScope scope, String sourceLanguage, String targetLanguage, String original, String translation) {
            this.scope = scope.name();
            this.sourceLanguage = sourceLanguage;
            this.targetLanguage = targetLanguage;
            this.original = original;
            this.translation = translation;
            this.updatedAt = Instant.now().toString();
        }
    }

    /** Immutable cache projection for package-internal integrations. */
    record CachedTranslation(TranslationScope scope, String sourceLanguage, String targetLanguage, String original, String translation) {}

    private final Path file;
    private final Map<String, Entry> entries = new LinkedHashMap<>();
    private boolean dirty;

    private TranslationCache(Path file) {
        this.file = file;
        this.load();
    }

    static TranslationCache openDefault() {
        return new TranslationCache(FabricLoader.getInstance().getConfigDir().resolve("ixbevia-translateutils").resolve("translations.json"));
    }

    static TranslationCache open(Path file) {
        return new TranslationCache(file);
    }

    synchronized String get(TranslationScope scope, String sourceLanguage, String targetLanguage, String original) {
        Entry entry = this.entries.get(key(scope, sourceLanguage, targetLanguage, original));
        return entry == null ? null : entry.translation;
    }

    synchronized void put(TranslationScope scope, String sourceLanguage, String targetLanguage, String original, String translation) {
        if (!scope.persistent() || blank(original) || blank(translation)) return;
        Entry entry = new Entry(scope, sourceLanguage, targetLanguage, original, translation);
        this.entries.put(key(scope, sourceLanguage, targetLanguage, original), entry);
        this.dirty = true;
    }

    synchronized void remove(TranslationScope scope, String sourceLanguage, String targetLanguage, String original) {
        if (this.entries.remove(key(scope, sourceLanguage, targetLanguage, original)) != null) this.dirty = true;
    }

    synchronized void clear() {
        this.entries.clear();
        this.dirty = true;
        this.flush();
    }

    synchronized int size() {
        return this.entries.size();
    }

    /** Returns an immutable copy of all entries whose scope is still known. */
    synchronized List<CachedTranslation> snapshot() {
        List<CachedTranslation> snapshot = new ArrayList<>(this.entries.size());
        for (Entry entry : this.entries.values()) {
            TranslationScope scope = parseScope(entry.scope);
            if (scope == null) continue;
            snapshot.add(new CachedTranslation(scope, entry.sourceLanguage, entry.targetLanguage, entry.original, entry.translation));
        }
        return List.copyOf(snapshot);
    }

    synchronized void flush() {
        if (!this.dirty) return;
        try {
            Files.createDirectories(this.file.getParent());
            CacheFile document = new CacheFile();
            document.entries.addAll(this.entries.values());
            Path tmp = this.file.resolveSibling(this.file.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(document), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, this.file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception unsupportedAtomicMove) {
                Files.move(tmp, this.file, StandardCopyOption.REPLACE_EXISTING);
            }
            this.dirty = false;
        } catch (Exception e) {
            TranslateUtils.LOGGER.warn("Uebersetzungscache konnte nicht gespeichert werden: {}", this.file, e);
        }
    }

    private synchronized void load() {
        if (!Files.isRegularFile(this.file)) return;
        try {
            CacheFile document = GSON.fromJson(Files.readString(this.file, StandardCharsets.UTF_8), CacheFile.class);
            if (document == null || document.schemaVersion != SCHEMA_VERSION || document.entries == null) return;
            for (Entry entry : document.entries) {
                TranslationScope scope = parseScope(entry == null ? null : entry.scope);
                if (scope == null || !scope.persistent() || blank(entry.sourceLanguage) || blank(entry.targetLanguage)
                        || blank(entry.original) || blank(entry.translation)) continue;
                this.entries.put(key(scope, entry.sourceLanguage, entry.targetLanguage, entry.original), entry);
            }
        } catch (Exception e) {
            TranslateUtils.LOGGER.warn("Uebersetzungscache nicht lesbar, ignoriere ihn: {}", this.file, e);
        }
    }

    private static TranslationScope parseScope(String value) {
        try {
            return TranslationScope.valueOf(value);
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    private static String key(TranslationScope scope, String sourceLanguage, String targetLanguage, String original) {
        return scope.name() + '\u0000' + sourceLanguage + '\u0000' + targetLanguage + '\u0000' + original;
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }
}
