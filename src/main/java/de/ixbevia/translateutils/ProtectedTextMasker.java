/*
 * Swaps protected names for numbered placeholders before machine translation and puts them back
 * afterwards. mask replaces each match of ProperNameProtector's current pattern with ZNAMEnZ,
 * where n is that distinct name's index in the returned names list. restore resolves placeholders
 * through that same Masked value, so both calls must share it.
 */
package de.ixbevia.translateutils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Ersetzt geschuetzte Namen vor der Maschinenuebersetzung durch Platzhalter und setzt sie danach wieder ein. */
final class ProtectedTextMasker {
    // Not to be confused with the dispatcher's XUNITnX markers; tolerant of case and spacing changes.
    private static final Pattern PLACEHOLDER = Pattern.compile("Z\\s*NAME\\s*(\\d+)\\s*Z", Pattern.CASE_INSENSITIVE);

    record Masked(String text, List<String> names, boolean nothingToTranslate) {
    }

    private ProtectedTextMasker() {
    }

    static Masked mask(String text, TranslateUtilsConfig config) {
        Pattern names = ProperNameProtector.currentPattern();
        if (text == null || names == null) return new Masked(text, List.of(), !hasLetter(text));
        List<String> found = new ArrayList<>();
        StringBuilder masked = new StringBuilder();
        Matcher matcher = names.matcher(text);
        while (matcher.find()) {
            // A repeated name reuses its first index: if Alpha and Beta match, "Alpha and Beta,
            // Alpha" becomes "ZNAME0Z and ZNAME1Z, ZNAME0Z".
            int index = found.indexOf(matcher.group());
            if (index < 0) {
                index = found.size();
                found.add(matcher.group());
            }
            matcher.appendReplacement(masked, "ZNAME" + index + "Z");
        }
        matcher.appendTail(masked);
        String value = masked.toString();
        // Placeholders are blanked before the letter check, so text holding only names and
        // punctuation is marked as nothing to translate.
        return new Masked(value, List.copyOf(found), !hasLetter(PLACEHOLDER.matcher(value).replaceAll(" ")));
    }

    static String restore(String translated, Masked masked) {
        if (translated == null || masked.names().isEmpty()) return translated;
        Matcher matcher = PLACEHOLDER.matcher(translated);
        StringBuilder restored = new StringBuilder();
        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1));
            // An index outside the list, for example ZNAME5Z with two names, stays as written.
            String name = index < masked.names().size() ? masked.names().get(index) : matcher.group();
            matcher.appendReplacement(restored, Matcher.quoteReplacement(name));
        }
        matcher.appendTail(restored);
        return restored.toString();
    }

    private static boolean hasLetter(String value) {
        return value != null && value.codePoints().anyMatch(Character::isLetter);
    }
}
