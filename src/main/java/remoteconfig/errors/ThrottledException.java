package remoteconfig.errors;

/**
 * Remote-config error for a throttled fetch that records the throttle length in milliseconds. The
 * one-argument form uses a fixed message.
 */
public class ThrottledException extends RemoteConfigException {
    private final long throttleDurationMillis;

    public ThrottledException(final long throttleDurationMillis) {
        this("Fetch was throttled.", throttleDurationMillis);
    }

    public ThrottledException(final String message, final long throttleDurationMillis) {
        super(message);
        this.throttleDurationMillis = throttleDurationMillis;
    }
}
