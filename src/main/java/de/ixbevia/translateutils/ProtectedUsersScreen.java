/*
 * Edits the comma-separated protectedOriginalUsers setting of the active TranslateUtilsConfig as a
 * paged list of text fields. The constructor splits the stored string into at most 64 trimmed,
 * non-empty entries. method_25426 lays out the current page and binds each field to its entries
 * index through visibleFields. It also adds remove, add, paging and done buttons, each of which
 * changes entries or page and calls method_41843 to lay the page out again. While the user types,
 * match looks up names from the client's connection list and shows the untyped rest as a
 * suggestion, which key code 258 accepts. Closing validates, de-duplicates and saves the list,
 * then shows parent.
 */
package de.ixbevia.translateutils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

final class ProtectedUsersScreen extends class_437 {
    /**
     * Cap on stored names, applied when loading, in the add button and when saving.
     */
    private static final int MAX_USERS = 64;
    private final class_437 parent;
    /**
     * Working copy of the names, edited in place by the fields; it may hold blank or invalid
     * strings until method_25419 filters them.
     */
    private final List<String> entries = new ArrayList<>();
    /**
     * Fields of the current page mapped to their index in entries; insertion order follows row
     * order, so the first key is the top row and the last key is the bottom row.
     */
    private final Map<class_342, Integer> visibleFields = new LinkedHashMap<>();
    /**
     * Zero-based page; it is clamped on every layout.
     */
    private int page;
    private int rowsPerPage;

    ProtectedUsersScreen(class_437 parent) {
        super(class_2561.method_43471("ixbevia_translateutils.users.title"));
        this.parent = parent;
        for (String value : TranslateUtilsConfig.active().protectedOriginalUsers.split(",")) {
            String username = value.trim();
            if (!username.isEmpty() && entries.size() < MAX_USERS) entries.add(username);
        }
    }

    @Override protected void method_25426() {
        visibleFields.clear();
        // Rows that fit between header and footer at 24 pixels each, kept between 1 and 8; a
        // height of 300 gives (300-132)/24 = 7 rows.
        rowsPerPage = Math.max(1, Math.min(8, (field_22790 - 132) / 24));
        int pageCount = pageCount();
        // Clamps page after a resize or a removal shrinks the page count, so page 3 with only 2
        // pages becomes 1.
        page = Math.max(0, Math.min(page, pageCount - 1));
        int start = page * rowsPerPage;
        int end = Math.min(entries.size(), start + rowsPerPage);
        int left = field_22789 / 2 - 150, y = 54;
        for (int i = start; i < end; i++) {
            // Captured copy for the lambdas; it stays valid because every removal lays the screen
            // out again.
            int index = i;
            int rowY = y + (i - start) * 24;
            class_342 field = new class_342(field_22793, left, rowY, 266, 20, class_2561.method_43471("ixbevia_translateutils.users.field"));
            field.method_1880(16); field.method_1852(entries.get(i));
            // Typing writes straight into entries and refreshes this field's suggestion.
            field.method_1863(value -> { entries.set(index, value); updateSuggestion(field); });
            visibleFields.put(field, i); method_37063(field);
            method_37063(class_4185.method_46430(class_2561.method_43470("−"), button -> {
                // Removing shifts later entries up; if the last page empties, page steps back to
                // the new last page before the relayout.
                entries.remove(index);
                int last = pageCount() - 1; if (page > last) page = Math.max(0, last); method_41843();
            }).method_46434(left + 272, rowY, 28, 20).method_46431());
            updateSuggestion(field);
        }
        // The add button sits in the row just below the last visible field.
        int addY = y + (end - start) * 24;
        class_4185 add = class_4185.method_46430(class_2561.method_43470("+"), button -> {
            if (entries.size() >= MAX_USERS) return;
            // Appends a blank entry and jumps to the page holding it; with 7 rows per page, a 15th
            // entry gives page 14/7 = 2.
            entries.add(""); page = (entries.size() - 1) / rowsPerPage; method_41843();
            // After the relayout, focuses the last field, which is the new blank row.
            visibleFields.keySet().stream().reduce((a, b) -> b).ifPresent(this::method_48265);
        }).method_46434(left + 272, addY, 28, 20).method_46431();
        // Disabled at the cap, matching the guard in its handler.
        add.field_22763 = entries.size() < MAX_USERS; method_37063(add);
        if (pageCount > 1) {
            class_4185 previous = class_4185.method_46430(class_2561.method_43470("‹"), button -> { page--; method_41843(); }).method_46434(field_22789 / 2 - 70, field_22790 - 52, 28, 20).method_46431();
            previous.field_22763 = page > 0; method_37063(previous);
            class_4185 next = class_4185.method_46430(class_2561.method_43470("›"), button -> { page++; method_41843(); }).method_46434(field_22789 / 2 + 42, field_22790 - 52, 28, 20).method_46431();
            next.field_22763 = page + 1 < pageCount; method_37063(next);
        }
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419()).method_46434(field_22789 / 2 - 75, field_22790 - 28, 150, 20).method_46431());
        // Focuses the top row by default; the add handler runs after this and moves focus to the
        // bottom row.
        visibleFields.keySet().stream().findFirst().ifPresent(this::method_48265);
    }

    @Override public boolean method_25404(class_11908 input) {
        // On key code 258, a focused field with a match takes the full name as its text and the
        // key is consumed; otherwise the key gets the default handling.
        if (input.comp_4795() == 258) {
            class_342 focused = visibleFields.keySet().stream().filter(class_339::method_25370).findFirst().orElse(null);
            String match = focused == null ? null : match(focused);
            if (match != null) { focused.method_1852(match); focused.method_1872(false); return true; }
        }
        return super.method_25404(input);
    }

    private void updateSuggestion(class_342 field) {
        String match = match(field), typed = field.method_1882().trim();
        // Shows only what the match adds past the trimmed typed text: typed "ab" with match "Abc"
        // shows "c", and no match shows nothing.
        field.method_1887(match == null ? "" : match.substring(typed.length()));
    }

    private String match(class_342 field) {
        String typed = field.method_1882().trim();
        if (typed.isBlank()) return null;
        // The field's own index, or -1 if it is unmapped, is exempt from the duplicate check, so
        // its current value can still match.
        int current = visibleFields.getOrDefault(field, -1);
        // Picks the case-insensitively first online name that starts with the typed text, ignoring
        // case, and skips names already used by another entry.
        return onlineNames().stream()
                .filter(name -> name.regionMatches(true, 0, typed, 0, typed.length()))
                .filter(name -> { for (int i = 0; i < entries.size(); i++) if (i != current && entries.get(i).equalsIgnoreCase(name)) return false; return true; })
                .sorted(String.CASE_INSENSITIVE_ORDER).findFirst().orElse(null);
    }

    private static List<String> onlineNames() {
        class_310 client = class_310.method_1551();
        // Without a connection there are no names, so no suggestions appear.
        if (client.method_1562() == null) return List.of();
        return client.method_1562().method_2880().stream()
                .map(entry -> entry.method_2966().name()).distinct().toList();
    }

    /**
     * Ceiling of entries over rowsPerPage, at least 1 so an empty list still has a page; the
     * Math.max(1, ...) guards keep a zero rowsPerPage from dividing by zero.
     */
    private int pageCount() { return Math.max(1, (entries.size() + Math.max(1, rowsPerPage) - 1) / Math.max(1, rowsPerPage)); }

    /**
     * Keeps trimmed names of 1 to 16 letters, digits or underscores and drops case-insensitive
     * duplicates, keeping the first spelling and the order, up to 64 names; it then saves and
     * shows parent.
     */
    @Override public void method_25419() {
        LinkedHashMap<String, String> unique = new LinkedHashMap<>();
        for (String value : entries) {
            String username = value.trim();
            if (username.matches("[A-Za-z0-9_]{1,16}")) unique.putIfAbsent(username.toLowerCase(Locale.ROOT), username);
            if (unique.size() >= MAX_USERS) break;
        }
        TranslateUtilsConfig.active().protectedOriginalUsers = String.join(",", unique.values());
        TranslateUtilsConfig.active().save();
        if (field_22787 != null) field_22787.method_1507(parent);
    }

    @Override public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, method_25440(), field_22789 / 2, 16, 0xFFFFFFFF);
        context.method_27534(field_22793, class_2561.method_43471("ixbevia_translateutils.users.hint"), field_22789 / 2, 34, 0xFFAAAAAA);
        // The 1-based page indicator is drawn only when there are several pages.
        if (pageCount() > 1) context.method_27534(field_22793, class_2561.method_43470((page + 1) + " / " + pageCount()), field_22789 / 2, field_22790 - 46, 0xFFAAAAAA);
    }
}
