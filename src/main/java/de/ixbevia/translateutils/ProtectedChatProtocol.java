/*
 * Attaches a share ID to outgoing chat and recovers it from incoming chat. appendMarker encodes
 * the ID with wireMarker as invisible Unicode tag characters between a start tag and an end tag.
 * findReference reads that form first and falls back to the visible "[Ü:id]" marker. Valid IDs
 * have 8 to 64 letters, digits, underscores or hyphens.
 */
package de.ixbevia.translateutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sichtbares Legacy-Protokoll sowie unsichtbarer Unicode-Tag-Träger für Share-IDs. */
final class ProtectedChatProtocol {
	static final Pattern MARKER = Pattern.compile("\\[Ü:([A-Za-z0-9_-]{8,64})]");
	private static final int CHAT_MAX = 256;
	/**
	 * Each ID character c travels as code point 0xE0000 + c, bracketed by TAG_START and TAG_END.
	 */
	private static final int TAG_START = 0xE0001;
	private static final int TAG_END = 0xE007F;
	private static final Pattern VALID_ID = Pattern.compile("[A-Za-z0-9_-]{8,64}");

	record Reference(String id, String marker) {
	}

	private ProtectedChatProtocol() {
	}

	static List<String> appendMarker(List<String> messages, String id) {
		// Invalid input returns the caller's list itself, not a copy.
		if (messages == null || messages.isEmpty() || id == null || !VALID_ID.matcher(id).matches()) return messages;
		String marker = wireMarker(id);
		List<String> out = new ArrayList<>(messages);
		int last = out.size() - 1;
		// Lengths count UTF-16 units, and each tag code point takes two. An 8-character ID
		// therefore gives a 20-unit marker, so a last message of 240 units gets the marker as a
		// separate message.
		if (out.get(last).length() + marker.length() <= CHAT_MAX) {
			out.set(last, out.get(last) + marker);
		} else {
			out.add(marker.trim());
		}
		return List.copyOf(out);
	}

	static Optional<String> findId(String message) {
		return findReference(message).map(Reference::id);
	}

	static Optional<Reference> findReference(String message) {
		if (message == null) return Optional.empty();
		String start = new String(Character.toChars(TAG_START));
		String end = new String(Character.toChars(TAG_END));
		int markerStart = message.indexOf(start);
		if (markerStart >= 0) {
			int contentStart = markerStart + start.length();
			int markerEnd = message.indexOf(end, contentStart);
			if (markerEnd >= 0) {
				StringBuilder id = new StringBuilder();
				boolean valid = true;
				for (int offset = contentStart; offset < markerEnd;) {
					int codePoint = message.codePointAt(offset);
					int ascii = codePoint - 0xE0000;
					// Only code points that map back to printable ASCII are accepted; anything
					// else abandons the invisible form and falls through to the visible marker.
					if (ascii < 0x20 || ascii > 0x7E) {
						valid = false;
						break;
					}
					id.append((char) ascii);
					offset += Character.charCount(codePoint);
				}
				if (valid && VALID_ID.matcher(id).matches()) {
					int afterEnd = markerEnd + end.length();
					// The marker spans both tag delimiters, so callers can cut the whole invisible
					// block out of the message.
					return Optional.of(new Reference(id.toString(), message.substring(markerStart, afterEnd)));
				}
			}
		}
		Matcher matcher = MARKER.matcher(message);
		// Only the first visible marker is used.
		return matcher.find() ? Optional.of(new Reference(matcher.group(1), matcher.group())) : Optional.empty();
	}

	static String wireMarker(String id) {
		// An invalid ID gives an empty string.
		if (id == null || !VALID_ID.matcher(id).matches()) return "";
		StringBuilder marker = new StringBuilder();
		marker.appendCodePoint(TAG_START);
		id.codePoints().forEach(codePoint -> marker.appendCodePoint(0xE0000 + codePoint));
		marker.appendCodePoint(TAG_END);
		return marker.toString();
	}
}
