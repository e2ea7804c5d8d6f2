package remoteconfig.errors;

/**
 * Common base of the remote config errors, so callers can catch them all.
 */
public class RemoteConfigException extends x4.i_2 {
    public RemoteConfigException(final String message) {
        super(message);
    }

    public RemoteConfigException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
