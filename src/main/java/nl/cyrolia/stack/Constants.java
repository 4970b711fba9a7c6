package nl.cyrolia.stack;

/**
 * Class with static variables for logging and protection settings.
 */
public class Constants {
    /**
     * set this to false if you want to disable the logging.
     */
    private static final boolean ENABLE_LOGGING = BuildConfig.DEBUG;
    /**
     * Follows BuildConfig.DEBUG, so logging is off in release builds, where DEBUG is false.
     */
    public static boolean isLoggingEnabled() {
        return ENABLE_LOGGING;
    }

    /**
     * set this to false if you want to disable the protections.
     */
    private static final boolean ENABLE_PROTECTION = true;
    /**
     * Fixed to true, so protections stay on in every build type.
     */
    public static boolean isEnableProtection(){
        return ENABLE_PROTECTION;
    }
    /**
     * set this to true if you want to enable dev modes.
     */
    private static final boolean DEBUG_MODE = BuildConfig.DEBUG;
    public static boolean isDebugMode() {
        return DEBUG_MODE;
    }
}
