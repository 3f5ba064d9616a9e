/*
 * Passes warning messages to an SLF4J logger named with the mod's id.
 */
package better.torches;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BetterSoulTorchesLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger(BetterSoulTorches.MOD_ID);

    private BetterSoulTorchesLogger() {}

    public static void warn(String message) {
        LOGGER.warn(message);
    }
}
