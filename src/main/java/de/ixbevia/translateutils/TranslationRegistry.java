/*
 * Keeps the active approved translations as one immutable snapshot that is replaced atomically, so
 * a lookup sees a single bundle in full. activate splits the bundle entries into exact
 * translations keyed by a lowercased key and compiled number templates. lookup first tries exact
 * keys for each kind, with the context key and then without it, and only then tries the templates.
 */
package de.ixbevia.translateutils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

final class TranslationRegistry {
    private static final AtomicReference<Snapshot> ACTIVE = new AtomicReference<>(Snapshot.empty());

    private TranslationRegistry() {
    }

    static void activate(ApprovedTranslationBundle.Document document) {
        Map<String, String> exactTranslations = new HashMap<>();
        List<TranslationNumberTemplate> templates = new ArrayList<>();
        for (ApprovedTranslationBundle.Entry entry : document.entries) {
            if (TranslationNumberTemplate.CONTEXT_KEY.equals(entry.contextKey)) {
                // An invalid template throws before ACTIVE is set, so the previous snapshot stays
                // active.
                templates.add(TranslationNumberTemplate.compile(entry.kind, entry.source, entry.translation));
            } else {
                // A later entry whose lowercased key matches an earlier one replaces it.
                exactTranslations.put(entry.key.toLowerCase(Locale.ROOT), entry.translation);
            }
        }
        // Most specific templates come first, and ties are ordered by source pattern so the choice
        // does not depend on bundle order.
        templates.sort(Comparator.comparingInt(TranslationNumberTemplate::specificity).reversed()
                .thenComparing(TranslationNumberTemplate::sourcePattern));
        ACTIVE.set(new Snapshot(document.bundleVersion, document.sourceLanguage,
                document.targetLanguage, Map.copyOf(exactTranslations), List.copyOf(templates)));
    }

    static String lookup(TranslationScope scope, String sourceLanguage, String targetLanguage, String original) {
        return lookup(scope, sourceLanguage, targetLanguage, original, "");
    }

    static String lookup(
            TranslationScope scope,
            String sourceLanguage,
            String targetLanguage,
            String original,
            String contextKey
    ) {
        Snapshot snapshot = ACTIVE.get();
        // A request for other languages gets null without touching the maps.
        if (!snapshot.sourceLanguage.equals(sourceLanguage) ||
                !snapshot.targetLanguage.equals(targetLanguage)) {
            return null;
        }

        // Every kind is tried for an exact match before any template, so an exact ITEM_STAT entry
        // beats an ITEM_LORE template.
        for (String kind : kinds(scope)) {
            String contextual = snapshot.translations.get(TranslationRegistryKey.create(
                    sourceLanguage, targetLanguage, kind, contextKey, original));
            if (contextual != null) {
                return contextual;
            }
            if (contextKey != null && !contextKey.isEmpty()) {
                String shared = snapshot.translations.get(TranslationRegistryKey.create(
                        sourceLanguage, targetLanguage, kind, "", original));
                if (shared != null) {
                    return shared;
                }
            }
        }
        for (String kind : kinds(scope)) {
            for (TranslationNumberTemplate template : snapshot.templates) {
                String translation = template.apply(kind, original);
                if (translation != null) {
                    return translation;
                }
            }
        }
        return null;
    }

    static long version() {
        // Stays -1 until a bundle is activated, and returns to -1 after clear.
        return ACTIVE.get().version;
    }

    static void clear() {
        ACTIVE.set(Snapshot.empty());
    }

    private static List<String> kinds(TranslationScope scope) {
        // Lore lines are also looked up as rarity and stat entries, in that order.
        if (scope == TranslationScope.ITEM_LORE) {
            return List.of("ITEM_LORE", "ITEM_RARITY", "ITEM_STAT");
        }
        return List.of(scope.name());
    }

    private record Snapshot(
            long version,
            String sourceLanguage,
            String targetLanguage,
            Map<String, String> translations,
            List<TranslationNumberTemplate> templates
    ) {
        static Snapshot empty() {
            return new Snapshot(-1, "", "", Map.of(), List.of());
        }
    }
}
