/*
 * Translates the body of incoming chat lines and the hover texts of their prefix while keeping
 * styles. parts splits the plain string at the body start from RpChatFormatter and picks a scope
 * from the speaker kind; render rebuilds the prefix with a localized channel label and translated
 * hovers, then appends the body, which carries the original message as hover when it was
 * translated. translate uses only cached results and fires requests for misses, passing
 * requestChatRefresh as callback. translateAsync waits for the body and every hover request and
 * falls back to the source text on failure.
 */
package de.ixbevia.translateutils;

import de.ixbevia.addon.ChatMessageContext;
import de.ixbevia.chat.ChatChannelState;
import de.ixbevia.chat.ChatSpeakerClassifier;
import de.ixbevia.chat.RpChatFormatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

final class IncomingChatTranslator {
    private IncomingChatTranslator() {
    }

    static class_2561 translate(ChatMessageContext context, class_2561 displayed) {
        TranslationParts parts = parts(context, displayed);
        // Null parts means full translation is off, the text is null or blank, or the body is
        // blank; the input is returned as is.
        if (parts == null) return displayed;

        String translated = ClientTranslationService.lookup(parts.scope(), parts.body());
        if (translated == null) {
            // A miss renders the untranslated body for now; the request gets requestChatRefresh as
            // its callback.
            ClientTranslationService.request(parts.scope(), parts.body(), IxbeViaCompat::requestChatRefresh);
        }
        Map<String, String> hoverTranslations = cachedHoverTranslations(displayed, parts.bodyStart(),
            IxbeViaCompat::requestChatRefresh);
        return render(context, displayed, parts.bodyStart(), translated == null ? parts.body() : translated,
            translated != null, hoverTranslations);
    }

    static boolean shouldDelay(ChatMessageContext context) {
        // A null context, an outgoing message or an inactive service never delays.
        if (context == null || !context.incoming() || !ClientTranslationService.active()) return false;
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        // Delay also needs differing incoming source and target languages and non-blank displayed
        // text.
        return !config.incomingSourceLanguage.equals(config.incomingTargetLanguage)
            && context.displayed() != null
            && !context.displayed().getString().isBlank();
    }

    static CompletableFuture<class_2561> translateAsync(ChatMessageContext context, class_2561 displayed) {
        TranslationParts parts = parts(context, displayed);
        if (parts == null) return CompletableFuture.completedFuture(displayed);
        String cached = ClientTranslationService.lookup(parts.scope(), parts.body());
        // A failed or null result becomes BodyTranslation(body, false), so the body side never
        // fails the combined future and render adds no Original hover.
        CompletableFuture<BodyTranslation> translation = cached == null
            ? ClientTranslationService.request(parts.scope(), parts.body(), () -> {})
                .handle((value, error) -> error == null && value != null
                    ? new BodyTranslation(value, true)
                    : new BodyTranslation(parts.body(), false))
            : CompletableFuture.completedFuture(new BodyTranslation(cached, true));
        CompletableFuture<Map<String, String>> hovers = requestHoverTranslations(displayed, parts.bodyStart());
        // render runs only once both the body and all hover translations are available.
        return translation.thenCombine(hovers, (body, hoverTranslations) ->
            render(context, displayed, parts.bodyStart(), body.text(), body.translated(), hoverTranslations));
    }

    private static TranslationParts parts(ChatMessageContext context, class_2561 displayed) {
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        if (!config.fullTranslationEnabled || displayed == null) return null;
        String plain = displayed.getString();
        if (plain == null || plain.isBlank()) return null;
        int bodyStart = RpChatFormatter.findBodyStart(plain);
        // A negative start, or one at or past the end, falls back to 0, so the whole line is
        // treated as body.
        if (bodyStart < 0 || bodyStart >= plain.length()) bodyStart = 0;
        String body = plain.substring(bodyStart);
        if (body.isBlank()) return null;
        // context must be non-null here because its speaker kind is read.
        return new TranslationParts(bodyStart, body, scope(context.speakerKind()));
    }

    private static class_2561 render(
        ChatMessageContext context,
        class_2561 displayed,
        int bodyStart,
        String translated,
        boolean bodyTranslated,
        Map<String, String> hoverTranslations
    ) {
        // Slicing the styled text from bodyStart keeps the body's styles, which rebuild reapplies
        // to the translated string.
        class_2561 sourceBody = StylePreservingText.slice(displayed, bodyStart);
        class_2561 replacement = sourceBody;
        // Only a real translation gets the Original hover; an untranslated body is appended
        // exactly as sliced.
        if (bodyTranslated) {
            class_5250 hover = class_2561.method_43470("Original:\n")
                .method_27692(class_124.field_1080)
                .method_10852(context.original().method_27661());
            class_2568.class_10613 originalHover = new class_2568.class_10613(hover);
            replacement = withHover(
                ChatTextFormatter.format(StylePreservingText.rebuild(sourceBody, translated)),
                originalHover
            );
        }
        class_5250 result = translatePrefix(displayed, bodyStart, hoverTranslations);
        result.method_10852(replacement);
        return result;
    }

    private static TranslationScope scope(ChatSpeakerClassifier.SpeakerKind kind) {
        // A switch expression must cover every SpeakerKind, so a new constant needs a case here.
        return switch (kind) {
            case PLAYER -> TranslationScope.PLAYER_CHAT;
            case NPC -> TranslationScope.NPC_CHAT;
            case UNKNOWN -> TranslationScope.UNKNOWN_CHAT;
        };
    }

    /**
     * Lokalisiert die Kanalanzeige im Prefix und uebersetzt dessen Hover-Texte.
     */
    static class_5250 translatePrefix(class_2561 text, int length, Map<String, String> hoverTranslations) {
        // A negative length is clamped to zero, giving an empty prefix.
        class_2561 prefix = StylePreservingText.slice(text, 0, Math.max(0, length));
        prefix = localizeChannel(prefix);
        return translateHoverEvents(prefix, hoverTranslations);
    }

    private static class_2561 localizeChannel(class_2561 prefix) {
        String plain = prefix.getString();
        for (ChatChannelState.ChatChannel channel : ChatChannelState.ChatChannel.values()) {
            // Channels are tried in enum order and only the first label found is replaced.
            int start = plain.indexOf(channel.label);
            if (start < 0) continue;
            String localized = channel.displayLabel().getString();
            // An empty localized label, or one still equal to the translation key, leaves the
            // prefix unchanged.
            if (localized == null || localized.isBlank() || localized.equals(channel.translationKey)) return prefix;
            return replaceRange(prefix, start, start + channel.label.length(), localized);
        }
        return prefix;
    }

    static class_2561 replaceRange(class_2561 text, int start, int end, String replacement) {
        class_5250 out = class_2561.method_43473();
        // Three slices keep the styles before and after the range; the middle is rebuilt so the
        // replacement takes the style of the text it replaces, e.g. start 3 and end 8 swap
        // characters 3 to 7.
        out.method_10852(StylePreservingText.slice(text, 0, start));
        class_2561 source = StylePreservingText.slice(text, start, end);
        out.method_10852(StylePreservingText.rebuild(source, replacement));
        out.method_10852(StylePreservingText.slice(text, end));
        return out;
    }

    /** Liefert bereits gecachte Hover-Uebersetzungen und fordert fehlende an. */
    private static Map<String, String> cachedHoverTranslations(class_2561 text, int prefixLength, Runnable refresh) {
        Map<String, class_2561> sources = hoverTexts(text, prefixLength);
        Map<String, String> translations = new LinkedHashMap<>();
        // Only cached hovers are returned; each miss fires a request with the refresh callback and
        // stays untranslated in this render.
        for (String raw : sources.keySet()) {
            String translated = ClientTranslationService.lookup(TranslationScope.CHAT_HOVER, raw);
            if (translated == null) ClientTranslationService.request(TranslationScope.CHAT_HOVER, raw, refresh);
            else translations.put(raw, translated);
        }
        return translations;
    }

    /** Requests translations for all hover texts in the prefix; failed requests keep the original text. */
    private static CompletableFuture<Map<String, String>> requestHoverTranslations(class_2561 text, int prefixLength) {
        Map<String, class_2561> sources = hoverTexts(text, prefixLength);
        if (sources.isEmpty()) return CompletableFuture.completedFuture(Map.of());
        List<CompletableFuture<Map.Entry<String, String>>> requests = new ArrayList<>();
        for (String raw : sources.keySet()) {
            // handle turns each failure or null into the raw text, so allOf below never fails and
            // every key gets a value.
            requests.add(ClientTranslationService.request(TranslationScope.CHAT_HOVER, raw, () -> {})
                .handle((translated, error) -> Map.entry(raw, error == null && translated != null
                    ? translated
                    : raw)));
        }
        // join cannot block here because allOf has completed; the LinkedHashMap keeps the request
        // order.
        return CompletableFuture.allOf(requests.toArray(CompletableFuture[]::new))
            .thenApply(ignored -> {
                Map<String, String> translations = new LinkedHashMap<>();
                for (CompletableFuture<Map.Entry<String, String>> request : requests) {
                    Map.Entry<String, String> entry = request.join();
                    translations.put(entry.getKey(), entry.getValue());
                }
                return translations;
            });
    }

    static Map<String, class_2561> hoverTexts(class_2561 text, int prefixLength) {
        Map<String, class_2561> hovers = new LinkedHashMap<>();
        // The one-element array works as a counter the lambda can update.
        int[] position = new int[]{0};
        text.method_27658((style, segment) -> {
            // A segment counts as prefix if it starts before prefixLength; with prefixLength 10, a
            // segment at position 8 of length 6 still contributes its hover.
            int remaining = Math.max(0, prefixLength - position[0]);
            if (remaining > 0 && style.method_10969() instanceof class_2568.class_10613 shown) {
                for (class_2561 fragment : hoverFragments(shown.comp_3510())) {
                    String raw = fragment.getString();
                    // putIfAbsent keeps the first fragment for a repeated line, so each distinct
                    // trimmed string is requested once.
                    if (raw != null && !raw.isBlank()) hovers.putIfAbsent(raw, fragment);
                }
            }
            position[0] += segment.length();
            return Optional.empty();
        }, class_2583.field_24360);
        return hovers;
    }

    static class_5250 translateHoverEvents(class_2561 text, Map<String, String> translations) {
        class_5250 out = class_2561.method_43473();
        text.method_27658((style, segment) -> {
            // Empty segments are dropped, so the output holds only non-empty text.
            if (segment.isEmpty()) return Optional.empty();
            class_2583 translatedStyle = style;
            if (style.method_10969() instanceof class_2568.class_10613 shown) {
                class_2561 translated = translateHoverLore(shown.comp_3510(), translations);
                // The hover is swapped only when the rebuilt text differs, leaving other styles as
                // they were.
                if (!translated.equals(shown.comp_3510())) {
                    translatedStyle = style.method_10949(new class_2568.class_10613(translated));
                }
            }
            out.method_10852(class_2561.method_43470(segment).method_10862(translatedStyle));
            return Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    /** Erhaelt Newlines und Styles und uebersetzt nur Zeilen, deren getrimmter Inhalt exakt passt. */
    static class_2561 translateHoverLore(class_2561 source, Map<String, String> translations) {
        class_5250 out = class_2561.method_43473();
        source.method_27658((style, segment) -> {
            int start = 0;
            // Using <= lets a trailing newline yield a final empty piece; the loop ends through
            // the break once no newline remains.
            while (start <= segment.length()) {
                int newline = segment.indexOf('\n', start);
                int end = newline < 0 ? segment.length() : newline;
                String raw = segment.substring(start, end);
                int contentStart = 0;
                while (contentStart < raw.length() && Character.isWhitespace(raw.charAt(contentStart))) contentStart++;
                int contentEnd = raw.length();
                while (contentEnd > contentStart && Character.isWhitespace(raw.charAt(contentEnd - 1))) contentEnd--;
                String core = raw.substring(contentStart, contentEnd);
                String translated = translations.get(core);
                // Empty pieces between consecutive newlines add nothing; the newline itself is
                // appended below with the segment's style.
                if (!raw.isEmpty()) {
                    String value = translated == null || translated.isBlank()
                        ? raw
                        : raw.substring(0, contentStart) + translated + raw.substring(contentEnd);
                    out.method_10852(class_2561.method_43470(value).method_10862(style));
                }
                if (newline < 0) break;
                out.method_10852(class_2561.method_43470("\n").method_10862(style));
                start = newline + 1;
            }
            return Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    private static List<class_2561> hoverFragments(class_2561 source) {
        List<class_2561> fragments = new ArrayList<>();
        source.method_27658((style, segment) -> {
            // The -1 limit keeps trailing empty pieces, which are then dropped after trimming, so
            // keys match the trimmed cores looked up in translateHoverLore.
            for (String fragment : segment.split("\\n", -1)) {
                String core = fragment.trim();
                if (!core.isEmpty()) fragments.add(class_2561.method_43470(core).method_10862(style));
            }
            return Optional.empty();
        }, class_2583.field_24360);
        return fragments;
    }

    private static class_2561 withHover(class_2561 text, class_2568.class_10613 hover) {
        class_5250 out = class_2561.method_43473();
        text.method_27658((style, segment) -> {
            if (!segment.isEmpty()) {
                out.method_10852(class_2561.method_43470(segment).method_10862(style.method_10949(hover)));
            }
            return Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    /**
     * translated is false when text is the untranslated fallback.
     */
    private record BodyTranslation(String text, boolean translated) {
    }

    /**
     * bodyStart indexes the plain string and body is its suffix from there.
     */
    private record TranslationParts(int bodyStart, String body, TranslationScope scope) {
    }
}
