/*
 * Declares an asynchronous source of an installation ID and its auth token.
 */
package app.installation;

import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.InstallationTokenResult;

public interface InstallationIdProvider {

    Task<String> getId();

    Task<InstallationTokenResult> getAuthToken(boolean refresh);
}
