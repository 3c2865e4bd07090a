// Stand-in for IxbeVia's client class and its web API client (protected chat shares kept in memory).
package de.ixbevia;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import net.minecraft.class_310;
import net.minecraft.class_634;

public final class IxbeViaClient {
    private static final ApiClient API = new ApiClient();

    private IxbeViaClient() {
    }

    public static ApiClient apiClient() {
        return API;
    }

    public record InboxEntry(String id, String translation, String original) {
    }

    private record Share(String original, List<String> recipients, List<String> translations) {
        boolean readableBy(String player) {
            return player != null && recipients.stream().anyMatch(player::equalsIgnoreCase);
        }
    }

    public static final class ApiClient {
        private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
        private final SecureRandom random = new SecureRandom();
        private final Map<String, Share> shares = new LinkedHashMap<>();
        private final ExecutorService network = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ixbevia-api");
            thread.setDaemon(true);
            return thread;
        });

        private ApiClient() {
        }

        public CompletableFuture<String> createProtectedChatMessage(String text, List<String> recipients,
                List<String> translations) {
            Share share = new Share(text, List.copyOf(recipients), List.copyOf(translations));
            return async(() -> {
                StringBuilder id = new StringBuilder();
                for (int index = 0; index < 16; index++) id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
                synchronized (shares) {
                    shares.put(id.toString(), share);
                }
                return id.toString();
            });
        }

        public CompletableFuture<String> protectedChatMessage(String id) {
            String player = localPlayerName();
            return async(() -> {
                Share share;
                synchronized (shares) {
                    share = shares.get(id);
                }
                if (share == null || !share.readableBy(player)) throw new IllegalStateException("refused: not a recipient");
                return share.original();
            });
        }

        public CompletableFuture<List<InboxEntry>> protectedChatInbox() {
            String player = localPlayerName();
            return async(() -> {
                List<InboxEntry> inbox = new ArrayList<>();
                synchronized (shares) {
                    shares.forEach((id, share) -> {
                        if (share.readableBy(player)) {
                            for (String translation : share.translations()) inbox.add(new InboxEntry(id, translation, share.original()));
                        }
                    });
                }
                return List.copyOf(inbox);
            });
        }

        private <T> CompletableFuture<T> async(Supplier<T> call) {
            return CompletableFuture.supplyAsync(call, network);
        }

        private static String localPlayerName() {
            // The local player comes first in the player list.
            class_634 handler = class_310.method_1551().method_1562();
            return handler == null ? null : handler.method_2880().iterator().next().method_2966().name();
        }
    }
}
