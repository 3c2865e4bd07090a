/*
 * Turns a number rule into an anchored regex that recognises a source text and rewrites it into a
 * target text with the captured numbers filled in. compile requires the source placeholders as
 * {n1:int}, {n2:int} and so on, in order. It also requires the target to use each of those ids
 * exactly once as {nK}, with no other braces in either pattern. apply matches the whole text and
 * builds the target from the captured groups. Specificity lets callers try rules with more fixed
 * text first.
 */
package de.ixbevia.translateutils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TranslationNumberTemplate {
    /**
     * Bundle entries with this context key are read as number templates rather than exact
     * translations.
     */
    static final String CONTEXT_KEY = "@template:number-v1";
    /**
     * Only ids 1 to 8 form tokens; something like {n9:int} stays as loose braces and fails
     * validation.
     */
    private static final Pattern SOURCE_TOKEN = Pattern.compile("\\{n([1-8]):int\\}");
    private static final Pattern TARGET_TOKEN = Pattern.compile("\\{n([1-8])\\}");

    private final String kind;
    private final String sourcePattern;
    private final String targetPattern;
    private final Pattern matcherPattern;
    /**
     * Because ids must appear as 1, 2, 3 in order, each id equals its group number.
     */
    private final Map<Integer, Integer> placeholderGroups;
    private final int specificity;

    private TranslationNumberTemplate(
            String kind,
            String sourcePattern,
            String targetPattern,
            Pattern matcherPattern,
            Map<Integer, Integer> placeholderGroups,
            int specificity
    ) {
        this.kind = kind;
        this.sourcePattern = sourcePattern;
        this.targetPattern = targetPattern;
        this.matcherPattern = matcherPattern;
        this.placeholderGroups = placeholderGroups;
        this.specificity = specificity;
    }

    static TranslationNumberTemplate compile(String kind, String sourcePattern, String targetPattern) {
        if (kind == null || sourcePattern == null || targetPattern == null) {
            throw new IllegalArgumentException("Ungültige Zahlenregel");
        }
        Matcher sourceTokens = SOURCE_TOKEN.matcher(sourcePattern);
        StringBuilder regex = new StringBuilder("^");
        Map<Integer, Integer> groups = new HashMap<>();
        Set<Integer> sourceIds = new HashSet<>();
        int cursor = 0;
        int groupCount = 0;
        int tokenLength = 0;
        while (sourceTokens.find()) {
            int id = Integer.parseInt(sourceTokens.group(1));
            // Each id must be exactly one more than the last, so gaps, reordering and duplicates
            // all fail.
            if (id != groupCount + 1 || !sourceIds.add(id)) {
                throw new IllegalArgumentException("Quellplatzhalter sind nicht fortlaufend");
            }
            String literal = sourcePattern.substring(cursor, sourceTokens.start());
            // Quoting makes regex characters in the literal text match as themselves.
            regex.append(Pattern.quote(literal));
            // Accepts an optional sign and digit runs joined by . , : or /, e.g. -12,5, 1.250 or
            // 3:45.
            regex.append("([+-]?[0-9]+(?:[.,:/][0-9]+)*)");
            groupCount = groupCount + 1;
            groups.put(id, groupCount);
            tokenLength += sourceTokens.group().length();
            cursor = sourceTokens.end();
        }
        regex.append(Pattern.quote(sourcePattern.substring(cursor))).append('$');
        // A pattern with no placeholder, or with braces outside valid tokens such as {x}, is
        // rejected.
        if (groupCount == 0 || containsBraceWithoutTokens(sourcePattern, SOURCE_TOKEN)) {
            throw new IllegalArgumentException("Quellmuster enthält ungültige Platzhalter");
        }

        Matcher targetTokens = TARGET_TOKEN.matcher(targetPattern);
        List<Integer> targetIds = new ArrayList<>();
        while (targetTokens.find()) {
            targetIds.add(Integer.parseInt(targetTokens.group(1)));
        }
        // The target may reorder placeholders; after sorting it must read 1..groupCount, so "{n2}
        // of {n1}" passes and "{n1} {n1}" fails.
        targetIds.sort(Integer::compareTo);
        if (containsBraceWithoutTokens(targetPattern, TARGET_TOKEN) || targetIds.size() != groupCount) {
            throw new IllegalArgumentException("Zielmuster enthält ungültige Platzhalter");
        }
        for (int expected = 1; expected <= groupCount; expected++) {
            if (targetIds.get(expected - 1) != expected) {
                throw new IllegalArgumentException("Zielplatzhalter stimmen nicht überein");
            }
        }
        // Specificity is the number of literal characters outside the placeholders.
        return new TranslationNumberTemplate(kind, sourcePattern, targetPattern, Pattern.compile(regex.toString()),
                Map.copyOf(groups), sourcePattern.length() - tokenLength);
    }

    /**
     * Returns null when the kind differs or the whole text does not match.
     */
    String apply(String candidateKind, String original) {
        if (!kind.equals(candidateKind) || original == null) {
            return null;
        }
        Matcher values = matcherPattern.matcher(original);
        if (!values.matches()) {
            return null;
        }
        Matcher targetTokens = TARGET_TOKEN.matcher(targetPattern);
        StringBuilder translated = new StringBuilder();
        int cursor = 0;
        while (targetTokens.find()) {
            translated.append(targetPattern, cursor, targetTokens.start());
            int id = Integer.parseInt(targetTokens.group(1));
            translated.append(targetNumber(values.group(placeholderGroups.get(id))));
            cursor = targetTokens.end();
        }
        translated.append(targetPattern.substring(cursor));
        return translated.toString();
    }

    int specificity() {
        return specificity;
    }

    String sourcePattern() {
        return sourcePattern;
    }

    private static String targetNumber(String value) {
        // Commas become dots, so 1,5 is written as 1.5 and 1,250 as 1.250.
        return value.replace(',', '.');
    }

    private static boolean containsBraceWithoutTokens(String value, Pattern tokens) {
        // Removes valid tokens first, so any brace left over is invalid.
        String remainder = tokens.matcher(value).replaceAll("");
        return remainder.indexOf('{') >= 0 || remainder.indexOf('}') >= 0;
    }
}
