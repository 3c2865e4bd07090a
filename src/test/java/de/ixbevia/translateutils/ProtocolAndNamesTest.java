/*
 * Unit tests for finding share markers in chat text, for normalising registry keys and for the
 * whole-name pattern used to protect proper names.
 */
package de.ixbevia.translateutils;

import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Share markers, registry keys, name patterns and the name masker. */
class ProtocolAndNamesTest {
    @Test
    void findsInvisibleTagBeforeLegacyMarker() {
        // The invisible tag is preferred even though the legacy marker comes earlier in the text.
        String tag = ProtectedChatProtocol.wireMarker("abcDEF12-_");
        assertEquals(new ProtectedChatProtocol.Reference("abcDEF12-_", tag),
                ProtectedChatProtocol.findReference("Hallo [Ü:legacy123]" + tag).orElseThrow());
        // A sequence bracketed by the two supplementary code points but holding ordinary letters
        // is not read as a tag, so the legacy id is found instead.
        String broken = new String(Character.toChars(0xE0001)) + "\u00e4bcdefghi" + new String(Character.toChars(0xE007F));
        assertEquals("legacy123", ProtectedChatProtocol.findId("Hallo " + broken + " [Ü:legacy123]").orElseThrow());
        // The four-character id "kurz" is refused in both forms, and wireMarker gives an empty
        // string for it.
        assertTrue(ProtectedChatProtocol.findId("Hallo [Ü:kurz]").isEmpty());
        assertEquals("", ProtectedChatProtocol.wireMarker("kurz"));
    }

    @Test
    void registryKeysNormaliseTextAndCase() {
        // Keys trim, collapse inner whitespace and lower-case everything, and a null context
        // becomes empty between the two bars.
        assertEquals("de|en|title||der markt ist offen",
                TranslationRegistryKey.create("de", "en", "TITLE", null, "  Der   Markt\tist offen "));
        assertEquals(TranslationRegistryKey.create("de", "en", "TITLE", "Ctx", "A"), TranslationRegistryKey.create("DE", "en", "title", "ctx", "a"));
        assertNotEquals(TranslationRegistryKey.create("de", "en", "TITLE", "", "a"), TranslationRegistryKey.create("de", "en", "TITLE", "x", "a"));
    }

    @Test
    void namePatternMatchesWholeNamesLongestFirst() {
        // Duplicates, surrounding spaces and the one-letter "x" are dropped. Matching ignores
        // case, takes longer names first and needs whole words, so "Eberesche" does not match.
        // Null comes back when no usable name is left.
        Pattern pattern = ProperNameProtector.patternFor(List.of("Eber", " Graf Eberhard ", "x", "Eber"));
        var matcher = pattern.matcher("graf eberhard trifft Eber, nicht Eberesche");
        assertTrue(matcher.find());
        assertEquals("graf eberhard", matcher.group());
        assertTrue(matcher.find());
        assertEquals("Eber", matcher.group());
        assertFalse(matcher.find());
        assertNull(ProperNameProtector.patternFor(List.of("x", " ")));
    }
}
