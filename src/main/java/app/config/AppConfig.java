package app.config;

/**
 * These are compile-time constants, so code reading them inlines the values.
 */
public final class AppConfig {
    /** Whether this is a debug build. */
    public static final boolean debug = false;
    /** The application id. */
    public static final String applicationId = "com.example.ls202_blesdk";
    /** The type of build. */
    public static final String buildType = "release";
}
