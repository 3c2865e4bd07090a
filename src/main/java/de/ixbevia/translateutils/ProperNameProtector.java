/*
 * Keeps a cached list of names that translations must not change, plus a case-insensitive regex
 * that matches any of them as a whole word. Readers call currentNames or currentPattern, which
 * rebuild both once the 15-second deadline has passed. preservesNames checks that a source and its
 * translation contain the same names, and containsKnownName tests whether any name occurs.
 */
package de.ixbevia.translateutils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_310;

/**
 * Verhindert, dass Namen übersetzt werden.
 * Quellen sind die aktuellen Spielerlisten-Einträge sowie die von IxbeVia gelieferten geschützten Namen.
 */
final class ProperNameProtector {
	private static final long REFRESH_MS = 15_000;
	/**
	 * Sorted longest first and replaced as a whole, never changed in place, so readers always see
	 * a complete list.
	 */
	private static volatile List<String> names = List.of();
	/**
	 * Null while no name of two or more characters is known; callers treat null as nothing to
	 * protect.
	 */
	private static volatile Pattern namePattern;
	private static volatile long nextRefresh;

	private ProperNameProtector() {
	}

	static List<String> currentNames() {
		long now = System.currentTimeMillis();
		if (now >= nextRefresh) refresh(now);
		return names;
	}

	static Pattern currentPattern() {
		// Called only so that the refresh runs if it is due.
		currentNames();
		return namePattern;
	}

	/** @param names Kandidaten; Einträge mit weniger als zwei Zeichen werden verworfen, lange Namen zuerst. */
	static Pattern patternFor(Collection<String> names) {
		if (names == null || names.isEmpty()) return null;
		// Longest first so the alternation prefers "Anna Marie" over "Anna" when both start at the
		// same position.
		String union = names.stream()
				.filter(Objects::nonNull)
				.map(String::trim)
				.filter(name -> name.length() >= 2)
				.distinct()
				.sorted(Comparator.comparingInt(String::length).reversed())
				.map(Pattern::quote)
				.reduce((left, right) -> left + '|' + right)
				.orElse("");
		if (union.isEmpty()) return null;
		// The lookarounds forbid a letter, digit or underscore on either side, so "Tom" matches in
		// "Tom, hi" but not in "Tomato".
		return Pattern.compile("(?<![\\p{L}\\p{N}_])(?:" + union + ")(?![\\p{L}\\p{N}_])",
				Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}

	static boolean preservesNames(String source, String translation) {
		if (source == null || translation == null) return false;
		Pattern pattern = currentPattern();
		if (pattern == null) return true;
		// Compares sets of lowercased matches, ignoring order and count: "Alex and alex" against
		// "alex" is true, but dropping a name gives false.
		return matchedNames(pattern, source).equals(matchedNames(pattern, translation));
	}

	static boolean containsKnownName(String text) {
		if (text == null || text.isBlank()) return false;
		Pattern pattern = currentPattern();
		return pattern != null && pattern.matcher(text).find();
	}

	private static Set<String> matchedNames(Pattern pattern, String text) {
		Set<String> found = new LinkedHashSet<>();
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) found.add(matcher.group().toLowerCase(Locale.ROOT));
		return found;
	}

	private static synchronized void refresh(long now) {
		// Checks again under the lock so that threads queued behind a running refresh skip it.
		if (now < nextRefresh) return;
		// Set before collecting, so a failed collection still waits 15 seconds before the next
		// try.
		nextRefresh = now + REFRESH_MS;
		Set<String> collected = new LinkedHashSet<>(IxbeViaCompat.translationProtectedNames());
		try {
			class_310 client = class_310.method_1551();
			if (client != null && client.method_1562() != null)
				client.method_1562().method_2880().forEach(player -> {
					String name = player.method_2966().name();
					add(collected, name);
					add(collected, IxbeViaCompat.knownRpName(name));
				});
		} catch (Throwable unavailable) {
			TranslateUtils.LOGGER.debug("Spielernamen fuer Uebersetzungsschutz nicht verfuegbar: {}", unavailable.toString());
		}
		List<String> updated = new ArrayList<>(collected);
		updated.sort(Comparator.comparingInt(String::length).reversed());
		// When the list is unchanged, the pattern is not rebuilt and nothing is logged.
		if (!updated.equals(names)) {
			names = List.copyOf(updated);
			namePattern = patternFor(names);
			TranslateUtils.LOGGER.info("{} Spieler-/RP-/Gefolge-/Lehnsname(n) vor Uebersetzung geschuetzt.", names.size());
		}
	}

	private static void add(Set<String> target, String value) {
		if (value == null) return;
		value = value.trim();
		if (value.length() >= 2) target.add(value);
	}
}
