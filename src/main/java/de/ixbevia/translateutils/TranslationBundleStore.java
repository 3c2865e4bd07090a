/*
 * Keeps the approved bundle JSON and a small metadata file holding the ETag and bundle version in
 * one directory, by default a subfolder of the Fabric config directory. install() parses the JSON
 * for the language pair, then writes the bundle and then the metadata, each staged in a temporary
 * file and moved into place. load() reads the bundle back and etag() reads only the ETag. All
 * three are synchronized on the store instance, so reads never overlap an install on the same
 * store.
 */
package de.ixbevia.translateutils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

final class TranslationBundleStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path bundleFile;
    private final Path metadataFile;

    /**
     * Gson fills this from the metadata file; the field initializer keeps etag as "" when the file
     * lacks that field.
     */
    private static final class Metadata {
        String etag = "";
        long bundleVersion;

        Metadata() {
        }

        Metadata(String etag, long bundleVersion) {
            this.etag = etag == null ? "" : etag;
            this.bundleVersion = bundleVersion;
        }
    }

    private TranslationBundleStore(Path directory) {
        // The file names are fixed to German-to-English, which is the only pair the sync accepts.
        bundleFile = directory.resolve("approved-de-en.json");
        metadataFile = directory.resolve("approved-de-en.meta.json");
    }

    static TranslationBundleStore openDefault() {
        return new TranslationBundleStore(FabricLoader.getInstance().getConfigDir().resolve("ixbevia-translateutils"));
    }

    static TranslationBundleStore open(Path directory) {
        return new TranslationBundleStore(directory);
    }

    synchronized ApprovedTranslationBundle.Loaded load(String source, String target) {
        // A missing or unparsable bundle yields null instead of throwing, so startup simply has no
        // local bundle to activate.
        if (!Files.isRegularFile(bundleFile)) return null;
        try {
            return ApprovedTranslationBundle.parse(Files.readString(bundleFile, StandardCharsets.UTF_8), source, target);
        } catch (Exception error) {
            TranslateUtils.LOGGER.warn("Freigegebenes Übersetzungsbundle ist ungültig: {}", bundleFile, error);
            return null;
        }
    }

    synchronized ApprovedTranslationBundle.Loaded install(String json, String etag, String source, String target) {
        // Parsing comes first, so if it throws, neither file is touched.
        ApprovedTranslationBundle.Loaded loaded = ApprovedTranslationBundle.parse(json, source, target);
        try {
            Files.createDirectories(bundleFile.getParent());
            atomicWrite(bundleFile, json);
            // The metadata is written after the bundle, so if this second write fails, the new
            // bundle stays on disk beside the old ETag.
            atomicWrite(metadataFile, GSON.toJson(new Metadata(etag, loaded.document().bundleVersion)));
            return loaded;
        } catch (Exception error) {
            throw new IllegalStateException("Übersetzungsbundle konnte nicht gespeichert werden", error);
        }
    }

    synchronized String etag() {
        if (!Files.isRegularFile(metadataFile)) return "";
        try {
            Metadata metadata = GSON.fromJson(Files.readString(metadataFile, StandardCharsets.UTF_8), Metadata.class);
            // A read or parse failure, or a null etag in the file, degrades to "", which makes the
            // next request unconditional.
            return metadata == null || metadata.etag == null ? "" : metadata.etag;
        } catch (Exception ignored) {
            return "";
        }
    }

    private static void atomicWrite(Path file, String value) throws Exception {
        // For example, approved-de-en.json is staged as approved-de-en.json.tmp in the same
        // directory; if the file system refuses an atomic move, a plain replacing move is used
        // instead.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        Files.writeString(tmp, value, StandardCharsets.UTF_8);
        try {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception unsupportedAtomicMove) {
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
