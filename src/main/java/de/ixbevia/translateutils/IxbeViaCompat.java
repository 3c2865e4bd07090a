/*
 * Reaches optional IxbeVia classes purely through reflection, so this code loads and runs whether
 * or not they are present. Each helper resolves a class by name with findClass, looks up a public
 * method with findMethod, and calls it through invoke (static) or invokeOn (instance). A missing
 * class, missing method, null target or thrown exception becomes null, which each helper turns
 * into a fallback such as false, an empty string or list, null, or a failed future. Three methods
 * on the chat state class are resolved once when this class initialises; all other lookups are
 * repeated on every call.
 */
package de.ixbevia.translateutils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.IntSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_310;

final class IxbeViaCompat {

    /**
     * Resolved once at class initialisation; if the chat state class is absent, all three handles
     * stay null and the helpers using them report false or an empty string.
     */
    private static final Class<?> CHAT_STATE = findClass("de.ixbevia.chat.ChatChannelState");
    private static final Method BUTTON_ACTIVE = findMethod(CHAT_STATE, "buttonActive");
    private static final Method CURRENT_CHANNEL = findMethod(CHAT_STATE, "current");
    private static final Method CHAT_CONFIG = findMethod(CHAT_STATE, "chatConfig");

    private IxbeViaCompat() {
    }

    static boolean isChatButtonActive() {
        Object value = invoke(BUTTON_ACTIVE);
        // The pattern match also rejects a null result, so an absent method or a failed call reads
        // as false.
        return value instanceof Boolean active && active;
    }

    static boolean isRpChannel() {
        Object channel = invoke(CURRENT_CHANNEL);
        // readField returns null for a null channel, so a missing current channel also counts as
        // not RP.
        Object value = readField(channel, "rp");
        return value instanceof Boolean rp && rp;
    }

    static boolean isOnOttonien() {
        Class<?> gate = findClass("de.ixbevia.IxbeViaGate");
        // The gate method takes the instance returned by class_310.method_1551() as its only
        // argument; the class and method are looked up again on each call.
        Object result = invoke(findMethod(gate, "isOnOttonien", class_310.class), class_310.method_1551());
        return result instanceof Boolean active && active;
    }

    static String longChatMarker() {
        Object config = invoke(CHAT_CONFIG);
        Object marker = readField(config, "longChatMarker");
        // Falls back to an empty string when the config, the field or a String value is missing.
        return marker instanceof String text ? text : "";
    }

    static List<String> splitLongChat(String message, int limit, String marker) {
        Class<?> sender = findClass("de.ixbevia.chat.LongChatSender");
        Object result = invoke(findMethod(sender, "split", String.class, int.class, String.class), message, limit, marker);
        // The list is cast without checking its elements, and an unavailable splitter yields an
        // empty list rather than the original message, so callers must handle the empty case.
        return result instanceof List<?> list ? (List<String>) list : List.of();
    }

    static void registerRightReservation(String id, IntSupplier widthSupplier) {
        Class<?> layout = findClass("de.ixbevia.chat.ChatInputLayout");
        Method method = findMethod(layout, "registerRightReservation", String.class, IntSupplier.class);
        // Nothing is reported back; if the layout class or method is missing, the registration is
        // silently skipped.
        invoke(method, id, widthSupplier);
    }

    static CompletableFuture<String> createProtectedChatMessage(String text, List<String> recipients) {
        // Same as the three-argument form with an empty translations list.
        return createProtectedChatMessage(text, recipients, List.of());
    }

    static CompletableFuture<String> createProtectedChatMessage(
            String text,
            List<String> recipients,
            List<String> translations
    ) {
        Object api = apiClient();
        // The method is looked up on the runtime class of the client object; a null client gives a
        // null method, and the call ends in the failed future below.
        Method method = findMethod(api == null ? null : api.getClass(), "createProtectedChatMessage", String.class, List.class, List.class);
        Object result = invokeOn(method, api, text, recipients, translations);
        return result instanceof CompletableFuture<?> future
                ? (CompletableFuture<String>) future
                : CompletableFuture.failedFuture(new IllegalStateException("Geschützte Chat-API nicht verfügbar"));
    }

    static CompletableFuture<String> protectedChatMessage(String messageId) {
        Object api = apiClient();
        Method method = findMethod(api == null ? null : api.getClass(), "protectedChatMessage", String.class);
        Object result = invokeOn(method, api, messageId);
        return result instanceof CompletableFuture<?> future
                ? (CompletableFuture<String>) future
                : CompletableFuture.failedFuture(new IllegalStateException("Geschützte Chat-API nicht verfügbar"));
    }

    static CompletableFuture<List<ProtectedInboxEntry>> protectedChatInbox() {
        Object api = apiClient();
        Method method = findMethod(api == null ? null : api.getClass(), "protectedChatInbox");
        Object result = invokeOn(method, api);
        if (result instanceof CompletableFuture<?> future) {
            // The mapping runs only on normal completion; an exceptional completion passes through
            // thenApply unchanged.
            return future.thenApply(IxbeViaCompat::mapInboxEntries);
        }
        return CompletableFuture.failedFuture(new IllegalStateException("Geschützte Chat-Inbox nicht verfügbar"));
    }

    /**
     * Keeps only items with a non-null id and non-blank translation and original; for example, an
     * item whose translation is "  " is dropped. Anything other than a List maps to an empty list,
     * and the result is immutable.
     */
    private static List<ProtectedInboxEntry> mapInboxEntries(Object value) {
        if (!(value instanceof List<?> list)) {
            return List.of();
        }
        List<ProtectedInboxEntry> mapped = new ArrayList<>();
        for (Object item : list) {
            String id = stringAccessor(item, "id");
            String translation = stringAccessor(item, "translation");
            String original = stringAccessor(item, "original");
            if (id != null && translation != null && !translation.isBlank() && original != null && !original.isBlank()) {
                mapped.add(new ProtectedInboxEntry(id, translation, original));
            }
        }
        return List.copyOf(mapped);
    }

    private static String stringAccessor(Object target, String name) {
        // Calls a public no-argument method of that name on the target's runtime class, such as a
        // record accessor, and returns null for a null target or a non-String value.
        Object value = invokeOn(findMethod(target == null ? null : target.getClass(), name), target);
        return value instanceof String text ? text : null;
    }

    static void requestChatRefresh() {
        Class<?> refresh = findClass("de.ixbevia.rpnames.chat.ChatHistoryRefresh");
        invoke(findMethod(refresh, "request"));
    }

    static DeviceCredentials deviceCredentials() {
        Class<?> credentialsType = findClass("de.ixbevia.verify.AccountLinkCredentials");
        Object credentials = invoke(findMethod(credentialsType, "load"));
        String endpoint = stringAccessor(credentials, "endpointUrl");
        String token = stringAccessor(credentials, "deviceToken");
        // Clamped to 2..30 seconds: a value of 60 becomes 30, 1 becomes 2, and a missing or
        // non-numeric value gives 10.
        Object timeout = invokeOn(findMethod(credentials == null ? null : credentials.getClass(), "requestTimeoutSeconds"), credentials);
        // Missing endpoint or token become empty strings, so linked() reports false instead of any
        // caller receiving null.
        return new DeviceCredentials(
                endpoint == null ? "" : endpoint,
                token == null ? "" : token,
                timeout instanceof Number number ? Math.max(2, Math.min(30, number.intValue())) : 10
        );
    }

    static Set<String> translationProtectedNames() {
        // Both sources are merged with duplicates removed; Set.copyOf makes the result immutable
        // and does not keep the insertion order.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        Class<?> regions = findClass("de.ixbevia.regions.RegionsServices");
        Object regionResult = invoke(findMethod(regions, "translationProtectedNames"));
        addStrings(names, regionResult);
        Class<?> rpNames = findClass("de.ixbevia.rpnames.RpNamesServices");
        Object rpResult = invoke(findMethod(rpNames, "translationProtectedNames"));
        addStrings(names, rpResult);
        return Set.copyOf(names);
    }

    private static void addStrings(Set<String> target, Object result) {
        if (result instanceof Collection<?> collection) {
            for (Object value : collection) {
                // Non-strings and blank strings are skipped, and a result that is not a Collection
                // adds nothing.
                if (value instanceof String text && !text.isBlank()) {
                    target.add(text);
                }
            }
        }
    }

    static String knownRpName(String accountName) {
        Class<?> rpNames = findClass("de.ixbevia.rpnames.RpNamesServices");
        Object result = invoke(findMethod(rpNames, "knownRpNameForDisplay", String.class), accountName);
        if (result instanceof Optional<?> optional) {
            // Both an empty Optional and an unavailable service give null.
            Object value = optional.orElse(null);
            return value instanceof String text ? text : null;
        }
        return null;
    }

    static class_2561 formatChatContent(class_2561 content) {
        Class<?> formatter = findClass("de.ixbevia.chat.RpChatFormatter");
        Object result = invoke(findMethod(formatter, "formatContent", class_2561.class), content);
        // Null signals that no formatting happened, so callers need their own fallback.
        return result instanceof class_2561 text ? text : null;
    }

    private static Object apiClient() {
        Class<?> client = findClass("de.ixbevia.IxbeViaClient");
        return invoke(findMethod(client, "apiClient"));
    }

    private static Class<?> findClass(String name) {
        try {
            // Passing false loads the class without running its static initialisers; this class's
            // own loader is used for the lookup.
            return Class.forName(name, false, IxbeViaCompat.class.getClassLoader());
        } catch (ClassNotFoundException ignored) {
            return null;
        }
    }

    private static Method findMethod(Class<?> type, String name, Class<?>... parameters) {
        if (type == null) {
            return null;
        }
        try {
            // getMethod finds only public methods, including inherited ones, and the parameter
            // types must match exactly.
            return type.getMethod(name, parameters);
        } catch (ReflectiveOperationException ignored) {
            return null;
        }
    }

    private static Object invoke(Method method, Object... args) {
        if (method == null) {
            return null;
        }
        try {
            // A null receiver only works for static methods; calling an instance method this way
            // throws a NullPointerException, which is caught and turns into null.
            return method.invoke(null, args);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static Object invokeOn(Method method, Object target, Object... args) {
        if (method == null || target == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    private static Object readField(Object target, String name) {
        if (target == null) {
            return null;
        }
        try {
            // getField sees only public fields, including inherited ones.
            Field field = target.getClass().getField(name);
            return field.get(target);
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            return null;
        }
    }

    record ProtectedInboxEntry(String id, String translation, String original) {
    }

    record DeviceCredentials(String endpointUrl, String deviceToken, int timeoutSeconds) {
        /**
         * Both values must be non-blank, and deviceCredentials substitutes empty strings, so
         * missing credentials always report unlinked.
         */
        boolean linked() {
            return endpointUrl != null && !endpointUrl.isBlank()
                    && deviceToken != null && !deviceToken.isBlank();
        }
    }
}
