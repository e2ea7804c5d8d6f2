package remoteconfig.errors;

/**
 * Remote-config error that also carries an integer status code. Both constructors set the code,
 * and getStatusCode returns it unchanged.
 */
public class RemoteConfigStatusException extends RemoteConfigException {

    private final int statusCode;

    public RemoteConfigStatusException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public RemoteConfigStatusException(int statusCode, String message, Throwable cause) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
