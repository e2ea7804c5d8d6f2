/*
 * Checks the Firebase analytics connector against the in-process measurement SDK. It covers which
 * origins, reserved names and debug parameters are dropped for events and user properties. It also
 * covers when a conditional user property is stored and cleared, and that switching data
 * collection off and on reaches the SDK. The fields reuse one Firebase app and connector for all
 * three tests.
 */
package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import analytics.connector.AnalyticsConnector;
import analytics.connector.AnalyticsConnectorImpl;
import android.app.Application;
import android.os.Bundle;
import com.google.android.gms.internal.measurement.zzee;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;
import com.google.firebase.events.Subscriber;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The Firebase app, the connector and the SDK are process-wide, so each test uses its own names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsConnectorTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * initializeApp throws when a default app already exists, so the app is created only when the
     * list is empty; the options are the minimal values the builder accepts.
     */
    private final FirebaseApp app = FirebaseApp.getApps(context).isEmpty() ? FirebaseApp.initializeApp(context,
            new FirebaseOptions.Builder().setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build())
            : FirebaseApp.getInstance();
    /**
     * Built from the app and its Subscriber, so the connector reacts to the app's data-collection
     * changes.
     */
    private final AnalyticsConnector connector =
            AnalyticsConnectorImpl.getInstance(app, context, app.get(Subscriber.class));

    @Test
    public void dropsEventsAndPropertiesThatFirebaseReserves() {
        // Snapshot of the SDK's logged events before the calls below; the snapshot is extended by
        // the one event expected to pass and compared again afterwards.
        List<String> events = zzee.zzg(context, null, null, null, null).zzd().getLoggedEvents();
        Bundle debug = new Bundle();
        debug.putLong("_dbg", 1);
        // Of the five events only fcm's _cmp should be logged: origin "app", the reserved name _e,
        // a _dbg parameter and _cmp from origin frc are all dropped.
        connector.logEvent("app", "open", null);
        connector.logEvent("frc", "_e", null);
        connector.logEvent("frc", "open", debug);
        connector.logEvent("frc", "_cmp", null);
        connector.logEvent("fcm", "_cmp", null);
        connector.setUserProperty("frc", "_ln", "x");
        // The connector adds _cis=fcm_integration to fcm's _cmp; an entry reads origin/name
        // followed by the Bundle's text.
        events.add("fcm/_cmp Bundle[{_cis=fcm_integration}]");
        assertEquals(events, zzee.zzg(context, null, null, null, null).zzd().getLoggedEvents());
        // _ln from origin frc is refused, so even the view that includes internal properties
        // (true) lacks it.
        assertFalse(connector.getUserProperties(true).containsKey("_ln"));
    }

    @Test
    public void conditionalPropertyNeedsAnOpenOriginAndIsClearedByAValidOrNoEvent() {
        ConditionalUserProperty property = new ConditionalUserProperty();
        property.origin = "app";
        property.name = "plan";
        property.value = 3L;
        // With origin "app" the property is not stored at all.
        connector.setConditionalUserProperty(property);
        assertTrue(connector.getConditionalUserProperties("plan", null).isEmpty());
        property.origin = "frc";
        connector.setConditionalUserProperty(property);
        // Clearing with the reserved event name _e is ignored, so the value 3 is still there.
        connector.clearConditionalUserProperty("plan", "_e", null);
        assertEquals(3L, connector.getConditionalUserProperties("plan", null).get(0).value);
        // Clearing with no event name removes the property.
        connector.clearConditionalUserProperty("plan", null, null);
        assertTrue(connector.getConditionalUserProperties("plan", null).isEmpty());
    }

    @Test
    public void dataCollectionChangeReachesTheSdk() {
        // A property set while collection is off is not kept, even once collection is back on.
        app.setDataCollectionDefaultEnabled(false);
        connector.setUserProperty("frc", "theme", "dark");
        app.setDataCollectionDefaultEnabled(true);
        assertFalse(connector.getUserProperties(false).containsKey("theme"));
        // With collection on again, the same call takes effect.
        connector.setUserProperty("frc", "theme", "dark");
        assertEquals("dark", connector.getUserProperties(false).get("theme"));
    }
}
