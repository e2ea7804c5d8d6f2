/*
 * Base error type for the remote-config exceptions in this package, holding a message and an
 * optional cause.
 */
package remoteconfig.errors;

import com.google.firebase.FirebaseException;

public class RemoteConfigException extends FirebaseException {
    public RemoteConfigException(final String message) {
        super(message);
    }

    public RemoteConfigException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
