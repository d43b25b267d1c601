package net.cyratro.android.videoapputilites.update;

/**
 * Thrown by VersionFetcher when the version info cannot be fetched or read.
 */
public class FetchException extends Exception {
    /**
     * Used when no response arrives.
     */
    public FetchException(String message) {
        super(message);
    }

    /**
     * Keeps the JSON error as the cause.
     */
    public FetchException(String message, Throwable cause) {
        super(message, cause);
    }
}
