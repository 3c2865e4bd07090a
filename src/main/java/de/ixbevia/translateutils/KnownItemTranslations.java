/*
 * Translates a fixed set of German item tooltip lines into English. Each rule is tried in list
 * order against the whole line, and the first match's rewritten text is returned; null means no
 * rule matched or the scope is neither item name nor item lore. Rules come from three factories:
 * single words, labels followed by a colon and a value, and raw expressions with their own
 * replacement.
 */
package de.ixbevia.translateutils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class KnownItemTranslations {

    /**
     * The first matching rule wins. A label only matches if the separator follows the word
     * directly after optional whitespace, so "Rüstung" does not match "Rüstungshärte: 2", which
     * reaches its own rule.
     */
    private static final List<Rule> RULES = List.of(
            // Common tooltip labels
            label("Haltbarkeit", "Durability"),
            label("Seltenheit", "Rarity"),
            label("Qualität", "Quality"),
            label("Gewicht", "Weight"),
            label("Wert", "Value"),
            label("Stufe", "Level"),
            label("Benötigte Stufe", "Required Level"),
            label("Reichweite", "Range"),
            label("Geschwindigkeit", "Speed"),
            label("Dauer", "Duration"),
            label("Schaden", "Damage"),
            label("Rüstung", "Armor"),
            label("Rüstungshärte", "Armor Toughness"),
            label("Angriffsschaden", "Attack Damage"),
            label("Angriffsgeschwindigkeit", "Attack Speed"),
            label("Rückstoßresistenz", "Knockback Resistance"),

            // Letter author line. Keeps the separator and the full name intact.
            captured("^(\\s*)Brief von(\\s*:\\s*)(.+)$", "$1Letter from$2$3"),
            captured("^(\\s*Letter from\\s*:\\s*.+)$", "$1"),

            // Rarity names
            exact("Gewöhnlich", "Common"),
            exact("Ungewöhnlich", "Uncommon"),
            exact("Selten", "Rare"),
            exact("Episch", "Epic"),
            exact("Legendär", "Legendary"),
            exact("Mythisch", "Mythic"),

            // Standard item tags / lore topics
            exact("Unzerstörbar", "Unbreakable"),
            exact("Verzauberungen", "Enchantments"),
            exact("Gefärbt", "Dyed"),
            exact("Kann zerstören", "Can break"),
            exact("Kann platziert werden auf", "Can be placed on"),
            exact("Im Haupthand-Slot:", "When in Main Hand:"),
            exact("Im Nebenhand-Slot:", "When in Off Hand:"),
            exact("Am Kopf:", "When on Head:"),
            exact("Am Körper:", "When on Body:"),
            exact("An den Beinen:", "When on Legs:"),
            exact("An den Füßen:", "When on Feet:")
    );

    private KnownItemTranslations() {
    }

    static String translate(String original, TranslationScope scope) {
        // Every other scope gets null, including a null scope.
        if (original == null || (scope != TranslationScope.ITEM_NAME && scope != TranslationScope.ITEM_LORE)) {
            return null;
        }

        for (Rule rule : RULES) {
            Matcher matcher = rule.pattern().matcher(original);
            if (matcher.matches()) {
                // Because the whole line matched, replaceFirst rewrites all of it; a "$" or "\\"
                // in a replacement string would be read as a group reference or escape.
                return matcher.replaceFirst(rule.replacement());
            }
        }
        return null;
    }

    private static Rule exact(String german, String english) {
        // Leading and trailing whitespace is captured and restored, and case is ignored with
        // Unicode folding; for example, "  selten " becomes "  Rare ".
        return new Rule(
                Pattern.compile("^(\\s*)" + Pattern.quote(german) + "(\\s*)$", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE),
                "$1" + english + "$2"
        );
    }

    private static Rule label(String german, String english) {
        // Accepts an ASCII or a full-width colon and needs at least one character after it; for
        // example, "Haltbarkeit: 120/250" becomes "Durability: 120/250", while "Haltbarkeit:"
        // alone does not match.
        return new Rule(
                Pattern.compile("^(\\s*)" + Pattern.quote(german) + "(\\s*[:：]\\s*.+)$", Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE),
                "$1" + english + "$2"
        );
    }

    private static Rule captured(String expression, String replacement) {
        return new Rule(Pattern.compile(expression, Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE), replacement);
    }

    private record Rule(Pattern pattern, String replacement) {
    }
}
