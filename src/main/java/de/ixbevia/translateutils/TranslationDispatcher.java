/*
 * Queues texts for translation and sends them one request at a time from a single daemon thread,
 * combining compatible queued texts into one marked-up request. Each submit adds a task to a
 * shared priority queue and returns the task's future. The PUMP_SCHEDULED flag stays set from
 * scheduling until the request's callback reschedules, so at most one request is in flight. Each
 * pump takes the head task, gathers compatible tasks up to its batch limit and a character budget,
 * then sends them. On failure, batches are split in half, rate-limited tasks wait with growing
 * backoff, and anything else fails the futures.
 */
package de.ixbevia.translateutils;

import java.net.http.HttpTimeoutException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TranslationDispatcher {
    /**
     * Delay after every completed request before the next pump runs, whether the request succeeded
     * or failed.
     */
    private static final long REQUEST_GAP_MILLIS = 1_100;
    /**
     * Starting batch limit for every new task; failed batches lower it by halving.
     */
    private static final int MAX_BATCH = 48;
    /**
     * Budget counts only the raw task texts, not the markers; a single first task longer than this
     * is still sent alone.
     */
    private static final int MAX_BATCH_CHARS = 12_000;
    /**
     * Matches the XUNIT<index>X markers that translateCombined writes, also when the reply changes
     * their letter case.
     */
    private static final Pattern UNIT_MARKER = Pattern.compile("XUNIT(\\d+)X", Pattern.CASE_INSENSITIVE);
    /**
     * Allows spaces inside the end marker and a missing N, and only matches at the very end of the
     * last segment.
     */
    private static final Pattern TRAILING_END_MARKER =
            Pattern.compile("\\s*XUNIT\\s*E\\s*N?\\s*D\\s*X\\s*$", Pattern.CASE_INSENSITIVE);
    /**
     * Tie-breaker that keeps tasks of equal priority in arrival order.
     */
    private static final AtomicLong SEQUENCE = new AtomicLong();
    private static final AtomicBoolean PUMP_SCHEDULED = new AtomicBoolean();
    /**
     * Lower priority values are polled first, so a scope with priority 0 is served before 1 and 2.
     */
    private static final PriorityBlockingQueue<Task> QUEUE = new PriorityBlockingQueue<>(
            64,
            Comparator.comparingInt(Task::priority)
                    .thenComparingLong(Task::sequence)
    );
    /**
     * One thread keeps pump runs serial; as a daemon thread it does not keep the JVM alive.
     */
    private static final ScheduledExecutorService EXECUTOR =
            Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "ixbevia-translation-dispatcher");
                thread.setDaemon(true);
                return thread;
            });

    private TranslationDispatcher() {
    }

    /**
     * Uses the config's incoming source and target languages.
     */
    static CompletableFuture<String> submit(TranslationScope scope, TranslateUtilsConfig config, String text) {
        return submit(scope, config, text, config.incomingSourceLanguage, config.incomingTargetLanguage);
    }

    static CompletableFuture<String> submit(
            TranslationScope scope,
            TranslateUtilsConfig config,
            String text,
            String sourceLanguage,
            String targetLanguage
    ) {
        CompletableFuture<String> result = new CompletableFuture<>();
        // New tasks start at attempt 0 with the full batch limit.
        QUEUE.add(new Task(scope.priority(), SEQUENCE.getAndIncrement(), config, sourceLanguage, targetLanguage,
                text, result, 0, MAX_BATCH));
        schedulePump(0);
        return result;
    }

    private static void schedulePump(long delayMillis) {
        // Only the caller that flips the flag schedules; any other caller returns, because a
        // pending pump or an in-flight request's callback will pick up the new task.
        if (!PUMP_SCHEDULED.compareAndSet(false, true)) {
            return;
        }
        EXECUTOR.schedule(TranslationDispatcher::pump, delayMillis, TimeUnit.MILLISECONDS);
    }

    private static void pump() {
        Task first = QUEUE.poll();
        // The flag is cleared and the queue is checked again, because a submit between the poll
        // and the clear saw the flag set and returned without scheduling.
        if (first == null) {
            PUMP_SCHEDULED.set(false);
            if (!QUEUE.isEmpty()) {
                schedulePump(0);
            }
            return;
        }

        List<Task> batch = new ArrayList<>();
        batch.add(first);
        int batchChars = first.text.length();
        // A limit of 1 means the task was split down to single sends and never joins a batch.
        if (first.batchLimit > 1) {
            List<Task> skipped = new ArrayList<>();
            // Incompatible candidates are set aside rather than dropped; the loop may drain the
            // whole queue while looking for matches.
            while (batch.size() < first.batchLimit && !QUEUE.isEmpty()) {
                Task candidate = QUEUE.poll();
                if (candidate == null) {
                    break;
                }
                // Requiring an equal batchLimit keeps split tasks from rejoining a larger batch.
                if (candidate.batchLimit > 1 &&
                        compatible(first, candidate) &&
                        batchChars + candidate.text.length() <= MAX_BATCH_CHARS) {
                    batch.add(candidate);
                    batchChars += candidate.text.length();
                } else {
                    skipped.add(candidate);
                }
            }
            // Set-aside tasks keep their sequence numbers, so they return to their old places in
            // the order.
            QUEUE.addAll(skipped);
        }

        // A single task is sent as plain text; only real batches use markers.
        CompletableFuture<List<String>> request = batch.size() == 1
                ? LibreTranslateClient.translate(first.config, first.text,
                        first.sourceLanguage, first.targetLanguage).thenApply(List::of)
                : translateCombined(first, batch);
        request.whenComplete((results, error) -> {
            // Results are matched to tasks by position, so a short or long result list counts as a
            // failure.
            if (error == null && results != null && results.size() == batch.size()) {
                for (int index = 0; index < batch.size(); index++) {
                    batch.get(index).result.complete(results.get(index));
                }
                reschedule(REQUEST_GAP_MILLIS);
                return;
            }

            // A failed batch is retried in halves: a failed 48-text batch comes back with limit
            // 24, and a batch of 3 with limit 1, so each of its texts is then sent alone.
            if (batch.size() > 1 && !isRateLimit(error)) {
                int splitLimit = Math.max(1, batch.size() / 2);
                for (Task task : batch) {
                    QUEUE.add(task.withBatchLimit(splitLimit));
                }
                TranslateUtils.LOGGER.warn(
                        "Uebersetzungs-Batch mit {} Texten fehlgeschlagen ({}); neuer Versuch mit maximal {} Texten",
                        batch.size(), isTimeout(error) ? "Timeout" : "ungueltige Antwort", splitLimit);
                reschedule(REQUEST_GAP_MILLIS);
                return;
            }

            // A single task that failed, or any failure other than a rate limit, completes every
            // future with the root cause.
            if (!isRateLimit(error)) {
                Throwable failure = unwrap(error);
                for (Task task : batch) {
                    task.result.completeExceptionally(failure);
                }
                reschedule(REQUEST_GAP_MILLIS);
                return;
            }

            // Rate-limited tasks are always re-queued; the attempt only sizes the wait, 3000 ms
            // per attempt up to 30000 ms, e.g. attempt 4 waits 12000 ms.
            int nextAttempt = Math.min(10, batch.stream().mapToInt(Task::attempt).max().orElse(0) + 1);
            for (Task task : batch) {
                QUEUE.add(task.withAttempt(nextAttempt));
            }
            long backoff = Math.min(30_000, 3_000L * nextAttempt);
            TranslateUtils.LOGGER.warn("Uebersetzungs-API begrenzt Anfragen (HTTP 429); neuer Versuch in {} ms",
                    backoff);
            reschedule(backoff);
        });
    }

    private static void reschedule(long delayMillis) {
        // The callback still holds the flag, so it must be cleared first or schedulePump would
        // return without scheduling.
        PUMP_SCHEDULED.set(false);
        schedulePump(delayMillis);
    }

    private static CompletableFuture<List<String>> translateCombined(Task first, List<Task> batch) {
        StringBuilder combined = new StringBuilder();
        for (int index = 0; index < batch.size(); index++) {
            // Each text follows its own XUNIT<index>X line, so splitCombined can put each reply
            // segment back in its slot.
            combined.append("XUNIT").append(index).append("X\n")
                    .append(batch.get(index).text)
                    .append('\n');
        }

        // Larger batches get a longer timeout, clamped to 15-60 seconds.
        int batchTimeout = Math.max(15_000, Math.min(60_000,
                first.config.timeoutMillis + batch.size() * 750));
        // With a 10000 ms configured timeout, a 48-text batch gets 10000 + 48*750 = 46000 ms.
        return LibreTranslateClient.translate(first.config, combined.toString(),
                first.sourceLanguage, first.targetLanguage, batchTimeout)
                .thenApply(translated -> splitCombined(translated, batch.size()));
    }

    /**
     * Text between one marker and the next, trimmed, goes to the slot the first marker names. Text
     * before the first marker is dropped, out-of-range indices are ignored, and a repeated index
     * overwrites. For "XUNIT0X\nHallo\nXUNIT1X\nWelt\n" with expected 2, the result is [Hallo,
     * Welt]. A null reply or any empty slot throws, which sends the batch down the split path.
     */
    static List<String> splitCombined(String translated, int expected) {
        String[] values = new String[expected];
        Matcher markers = UNIT_MARKER.matcher(translated == null ? "" : translated);
        Integer currentIndex = null;
        int contentStart = -1;
        while (markers.find()) {
            if (currentIndex != null && currentIndex >= 0 && currentIndex < expected) {
                values[currentIndex] = translated.substring(contentStart, markers.start()).trim();
            }
            currentIndex = Integer.parseInt(markers.group(1));
            contentStart = markers.end();
        }
        if (currentIndex != null && currentIndex >= 0 && currentIndex < expected && contentStart >= 0) {
            String lastValue = translated.substring(contentStart);
            // Strip a trailing end marker the translation may contain.
            lastValue = TRAILING_END_MARKER.matcher(lastValue).replaceFirst("").trim();
            values[currentIndex] = lastValue;
        }

        List<String> results = new ArrayList<>(expected);
        for (String value : values) {
            if (value == null) {
                throw new IllegalStateException("Batch-Trenner in API-Antwort fehlt");
            }
            results.add(value);
        }
        return List.copyOf(results);
    }

    /**
     * One request serves the whole batch, so the tasks must share the endpoint, key, languages,
     * priority and batch limit; the timeout comes from the first task's config.
     */
    private static boolean compatible(Task first, Task other) {
        return first.priority == other.priority &&
                first.batchLimit == other.batchLimit &&
                first.config.apiUrl.equals(other.config.apiUrl) &&
                first.config.apiKey.equals(other.config.apiKey) &&
                first.sourceLanguage.equals(other.sourceLanguage) &&
                first.targetLanguage.equals(other.targetLanguage);
    }

    /**
     * Checks the whole cause chain, since the future wraps the client's exception.
     */
    private static boolean isRateLimit(Throwable error) {
        for (Throwable current = error; current != null; current = current.getCause()) {
            if (current.getMessage() != null && current.getMessage().contains("HTTP 429")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only chooses the label in the split log message.
     */
    private static boolean isTimeout(Throwable error) {
        for (Throwable current = error; current != null; current = current.getCause()) {
            if (current instanceof HttpTimeoutException) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null error means the request completed but the result count was wrong.
     */
    private static Throwable unwrap(Throwable error) {
        if (error == null) {
            return new IllegalStateException("Leere Uebersetzungsantwort");
        }
        Throwable current = error;
        while (current.getCause() != null) {
            current = current.getCause();
        }
        return current;
    }

    /**
     * Copies made by the with-methods keep the same result future, so completing any copy
     * completes the caller's future.
     */
    private record Task(
            int priority,
            long sequence,
            TranslateUtilsConfig config,
            String sourceLanguage,
            String targetLanguage,
            String text,
            CompletableFuture<String> result,
            int attempt,
            int batchLimit
    ) {
        Task withAttempt(int nextAttempt) {
            return new Task(priority, sequence, config, sourceLanguage, targetLanguage,
                    text, result, nextAttempt, batchLimit);
        }

        Task withBatchLimit(int nextLimit) {
            return new Task(priority, sequence, config, sourceLanguage, targetLanguage,
                    text, result, attempt, nextLimit);
        }
    }
}
