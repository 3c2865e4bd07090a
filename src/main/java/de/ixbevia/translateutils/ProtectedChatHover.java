package de.ixbevia.translateutils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.UnaryOperator;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_12225;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_408;
import net.minecraft.class_5250;

/** Verarbeitet unsichtbare Share-Marker im Chat und lädt das geschützte Original nach. */
final class ProtectedChatHover {
	private static final String INSERTION_PREFIX = "ixbevia-share:";
	private static final Map<String, State> CACHE = new ConcurrentHashMap<>();
	private static final Map<String, class_2583> MESSAGE_STYLES = new ConcurrentHashMap<>();
	private static final Set<String> INLINE_DISPLAYED = ConcurrentHashMap.newKeySet();
	private static final Map<String, IxbeViaCompat.ProtectedInboxEntry> INBOX = new ConcurrentHashMap<>();
	private static final long INBOX_REFRESH_MS = 2_000;
	private static volatile long lastInboxRequest;
	private static volatile boolean inboxRequestRunning;

	private record State(String original, boolean failed) {
	}

	private ProtectedChatHover() {
	}

	static void register() {
		ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
			if (!(screen instanceof class_408)) return;
			ScreenEvents.afterRender(screen).register((renderedScreen, context, mouseX, mouseY, tickDelta) -> {
				try {
					// Stil unter dem Mauszeiger im Chat ermitteln, um das Original beim Hovern vorzuladen.
					class_12225.class_12226 handler = new class_12225.class_12226(client.field_1772, mouseX, mouseY)
							.method_76756(true);
					client.field_1705.method_1743().method_75803(handler, client.method_22683().method_4502(),
							client.field_1705.method_1738(), true);
					String insertion = handler.method_75777() == null ? null : handler.method_75777().method_10955();
					if (insertion != null && insertion.startsWith(INSERTION_PREFIX))
						request(insertion.substring(INSERTION_PREFIX.length()));
				} catch (Throwable ignored) {
				}
			});
		});
	}

	static class_2561 process(class_2561 message) {
		if (message == null) return null;
		var reference = ProtectedChatProtocol.findReference(message.getString()).orElse(null);
		if (reference == null) {
			var inbox = inboxMatch(message.getString());
			if (inbox == null) {
				requestInbox();
				return ChatTextFormatter.format(message);
			}
			class_2583 messageStyle = messageStyle(message, inbox.translation());
			MESSAGE_STYLES.putIfAbsent(inbox.id(), messageStyle);
			if (inlineEnabled()) {
				showInlineOnce(inbox.id(), inbox.original());
				return ChatTextFormatter.format(message);
			}
			class_2561 hover = class_2561.method_43471("ixbevia_translateutils.protected.original")
					.method_27692(class_124.field_1065)
					.method_27693("\n")
					.method_10852(ChatTextFormatter.format(inbox.original(), messageStyle));
			return withHover(message, hover, inbox.id(), "\u0000");
		}
		String id = reference.id();
		String marker = reference.marker();
		class_2583 messageStyle = messageStyle(message, marker);
		MESSAGE_STYLES.putIfAbsent(id, messageStyle);
		State state = CACHE.get(id);
		if (inlineEnabled()) {
			if (state == null) request(id);
			else if (state.original() != null) showInlineOnce(id, state.original());
			return withoutMarker(message, marker);
		}
		if (state == null) {
			if (minecraftClientAvailable()) request(id);
			return withHover(message, class_2561.method_43471("ixbevia_translateutils.protected.hover").method_27692(class_124.field_1080), id, marker);
		}
		if (state.original() != null) {
			class_2561 hover = class_2561.method_43471("ixbevia_translateutils.protected.original")
					.method_27692(class_124.field_1065)
					.method_27693("\n")
					.method_10852(ChatTextFormatter.format(state.original(), messageStyle));
			return withHover(message, hover, id, marker);
		}
		if (state.failed())
			return withHover(message, class_2561.method_43471("ixbevia_translateutils.protected.denied").method_27692(class_124.field_1061), id, marker);
		return withHover(message, class_2561.method_43471("ixbevia_translateutils.protected.loading").method_27692(class_124.field_1080), id, marker);
	}

	private static void request(String id) {
		if (id == null || !id.matches("[A-Za-z0-9_-]{8,64}")) return;
		if (CACHE.putIfAbsent(id, new State(null, false)) != null) return;
		IxbeViaCompat.protectedChatMessage(id).whenComplete((original, error) -> {
			boolean loaded = error == null && original != null && !original.isBlank();
			CACHE.put(id, loaded ? new State(original, false) : new State(null, true));
			if (loaded) {
				TranslateUtils.LOGGER.info("Geschütztes Original geladen.");
				if (inlineEnabled()) showInlineOnce(id, original);
			} else {
				Throwable cause = error == null ? null : (error.getCause() == null ? error : error.getCause());
				TranslateUtils.LOGGER.warn("Geschütztes Original konnte nicht geladen werden ({}).",
						cause == null ? "leere Antwort" : cause.getClass().getSimpleName());
			}
			IxbeViaCompat.requestChatRefresh();
		});
	}

	static void rememberOriginal(String id, String original) {
		CACHE.put(id, new State(original, false));
	}

	static void rememberInbox(String id, List<String> translations, String original) {
		if (id == null || translations == null || original == null) return;
		for (String translation : translations)
			if (translation != null && !translation.isBlank())
				INBOX.put(inboxKey(id, translation), new IxbeViaCompat.ProtectedInboxEntry(id, translation, original));
	}

	static void clearCache() {
		CACHE.clear();
		MESSAGE_STYLES.clear();
		INLINE_DISPLAYED.clear();
		INBOX.clear();
		lastInboxRequest = 0;
		inboxRequestRunning = false;
	}

	private static IxbeViaCompat.ProtectedInboxEntry inboxMatch(String message) {
		if (message == null || message.isBlank()) return null;
		return INBOX.values().stream()
				.filter(entry -> message.contains(entry.translation()))
				.max(Comparator.comparingInt(entry -> entry.translation().length()))
				.orElse(null);
	}

	private static void requestInbox() {
		if (!minecraftClientAvailable()) return;
		long now = System.currentTimeMillis();
		if (inboxRequestRunning || now - lastInboxRequest < INBOX_REFRESH_MS) return;
		lastInboxRequest = now;
		inboxRequestRunning = true;
		IxbeViaCompat.protectedChatInbox().whenComplete((entries, error) -> {
			inboxRequestRunning = false;
			if (error != null || entries == null) return;
			for (var entry : entries) INBOX.putIfAbsent(inboxKey(entry.id(), entry.translation()), entry);
			if (!entries.isEmpty()) IxbeViaCompat.requestChatRefresh();
		});
	}

	private static String inboxKey(String id, String translation) {
		return id + '\u0000' + translation;
	}

	private static boolean inlineEnabled() {
		try {
			return TranslateUtilsConfig.active().protectedOriginalInline;
		} catch (Throwable outsideClient) {
			return false;
		}
	}

	private static boolean minecraftClientAvailable() {
		try {
			return class_310.method_1551() != null;
		} catch (Throwable outsideClient) {
			return false;
		}
	}

	private static void showInlineOnce(String id, String original) {
		if (!INLINE_DISPLAYED.add(id)) return;
		class_310 client = class_310.method_1551();
		if (client == null) return;
		client.execute(() -> {
			if (client.field_1705 == null) return;
			class_2561 line = class_2561.method_43470("↳ ").method_27692(class_124.field_1063)
					.method_10852(class_2561.method_43471("ixbevia_translateutils.protected.inline").method_27692(class_124.field_1065))
					.method_10852(class_2561.method_43470(": ").method_27692(class_124.field_1063))
					.method_10852(ChatTextFormatter.format(original, MESSAGE_STYLES.getOrDefault(id, class_2583.field_24360.method_10977(class_124.field_1068))));
			client.field_1705.method_1743().method_1812(line);
		});
	}

	private static class_2561 withoutMarker(class_2561 message, String marker) {
		return ChatTextFormatter.formatStyled(visibleRuns(message, marker, 0, UnaryOperator.identity()));
	}

	private static class_2561 withHover(class_2561 message, class_2561 hover, String id, String marker) {
		class_2561 formatted = withoutMarker(message, marker);
		int messageStart = messageBodyStart(formatted.getString(), "");
		return textFromRuns(visibleRuns(formatted, "\u0000", messageStart,
				style -> style.method_10949(new class_2568.class_10613(hover))
						.method_10975(INSERTION_PREFIX + id)));
	}

	private record Flattened(String text, List<class_2583> styles) {
	}

	private static Flattened flatten(class_2561 message) {
		StringBuilder text = new StringBuilder();
		List<class_2583> styles = new ArrayList<>();
		message.method_27658((style, segment) -> {
			text.append(segment);
			for (int index = 0; index < segment.length(); index++) styles.add(style);
			return Optional.empty();
		}, class_2583.field_24360);
		return new Flattened(text.toString(), styles);
	}

	private static List<ChatTextFormatter.StyledRun> visibleRuns(class_2561 message, String marker, int decorateFrom,
			UnaryOperator<class_2583> decorator) {
		Flattened flat = flatten(message);
		boolean[] hidden = new boolean[flat.text().length()];
		for (int from = 0, at; (at = flat.text().indexOf(marker, from)) >= 0; from = at + marker.length()) {
			int start = at > 0 && flat.text().charAt(at - 1) == ' ' ? at - 1 : at;
			for (int index = start; index < at + marker.length(); index++) hidden[index] = true;
		}
		List<ChatTextFormatter.StyledRun> runs = new ArrayList<>();
		StringBuilder text = new StringBuilder();
		class_2583 style = null;
		for (int index = 0; index < flat.text().length(); index++) {
			if (hidden[index]) continue;
			class_2583 next = index >= decorateFrom ? decorator.apply(flat.styles().get(index)) : flat.styles().get(index);
			if (style != null && !style.equals(next)) {
				runs.add(new ChatTextFormatter.StyledRun(text.toString(), style));
				text.setLength(0);
			}
			style = next;
			text.append(flat.text().charAt(index));
		}
		if (!text.isEmpty()) runs.add(new ChatTextFormatter.StyledRun(text.toString(), style));
		return runs;
	}

	private static int messageBodyStart(String text, String marker) {
		int markerAt = marker == null || marker.isEmpty() ? -1 : text.indexOf(marker);
		int searchEnd = markerAt >= 0 ? markerAt : text.length();
		int separator = text.indexOf(": ");
		return separator >= 0 && separator < searchEnd ? separator + 2 : 0;
	}

	private static class_2561 textFromRuns(List<ChatTextFormatter.StyledRun> runs) {
		class_5250 out = class_2561.method_43473();
		for (var run : runs)
			if (run != null && run.text() != null && !run.text().isEmpty())
				out.method_10852(class_2561.method_43470(run.text()).method_10862(run.style() == null ? class_2583.field_24360 : run.style()));
		return out;
	}

	private static class_2583 messageStyle(class_2561 message, String marker) {
		Flattened flat = flatten(message);
		int at = flat.text().indexOf(marker);
		class_2583 style = at >= 0 && at < flat.styles().size() ? flat.styles().get(at) : class_2583.field_24360;
		style = style.method_10949(null).method_10975(null).method_10958(null);
		return style.method_10973() == null ? style.method_10977(class_124.field_1068) : style;
	}
}
