/*
 * Holds the mod's identifier, its display name and a shared SLF4J logger named after the display
 * name.
 */
package de.ixbevia.translateutils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TranslateUtils {
    public static final String MOD_ID = "ixbevia_translateutils";
    public static final String MOD_NAME = "IxbeVia TranslateUtils";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_NAME);
    private TranslateUtils() {}
}
