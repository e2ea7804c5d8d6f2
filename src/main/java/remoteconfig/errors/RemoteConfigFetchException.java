package remoteconfig.errors;

/**
 * Marks a failed remote-config fetch. It adds nothing beyond the message and the optional cause.
 */
public class RemoteConfigFetchException extends RemoteConfigException {

    public RemoteConfigFetchException(String message) {
        super(message);
    }

    public RemoteConfigFetchException(String message, Throwable cause) {
        super(message, cause);
    }
}
