package library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import analytics.connector.AnalyticsConnector;
import analytics.connector.AnalyticsConnectorImpl;
import android.app.Application;
import android.os.Bundle;
import com.google.android.gms.internal.measurement.zzee;
import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.events.Subscriber;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The connector and the Firebase app are process-wide, so each test uses its own names. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsConnectorTest {

    private FirebaseApp app;
    private AnalyticsConnector connector;
    private AppMeasurementSdk sdk;

    @Before
    public void setUp() {
        Application context = RuntimeEnvironment.getApplication();
        app = FirebaseApp.getApps(context).isEmpty() ? FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build()) : FirebaseApp.getInstance();
        connector = AnalyticsConnectorImpl.getInstance(app, context, app.get(Subscriber.class));
        sdk = zzee.zzg(context, null, null, null, new Bundle()).zzd();
    }

    @Test
    public void dropsInvalidEventsAndProperties() {
        int logged = sdk.getLoggedEvents().size();
        Bundle nested = new Bundle();
        nested.putBundle("inner", new Bundle());
        connector.logEvent("", "open", null);
        connector.logEvent("app", "ga_open", null);
        connector.logEvent("app", "open", nested);
        connector.logEvent("app", "open", null);
        connector.setUserProperty("app", "name_longer_than_24_chars", "x");
        assertEquals(List.of("app/open Bundle[{origin=app}]"), sdk.getLoggedEvents().subList(logged, logged + 1));
        assertFalse(connector.getUserProperties(true).containsKey("name_longer_than_24_chars"));
    }

    @Test
    public void conditionalPropertyIsKeptUntilClearedByAValidOrNoEvent() {
        AnalyticsConnector.ConditionalUserProperty property = new AnalyticsConnector.ConditionalUserProperty();
        property.origin = "app";
        property.name = "plan";
        connector.setConditionalUserProperty(property);
        assertTrue(connector.getConditionalUserProperties("plan", null).isEmpty());
        property.value = 3L;
        property.triggerEventName = "upgrade";
        connector.setConditionalUserProperty(property);
        connector.clearConditionalUserProperty("plan", "bad event", null);
        assertEquals(3L, connector.getConditionalUserProperties("plan", null).get(0).value);
        connector.clearConditionalUserProperty("plan", null, null);
        assertTrue(connector.getConditionalUserProperties("plan", null).isEmpty());
    }

    @Test
    public void dataCollectionChangeReachesTheSdk() {
        app.setDataCollectionDefaultEnabled(false);
        connector.setUserProperty("app", "theme", "dark");
        app.setDataCollectionDefaultEnabled(true);
        assertFalse(connector.getUserProperties(false).containsKey("theme"));
        connector.setUserProperty("app", "theme", "dark");
        assertEquals("dark", connector.getUserProperties(false).get("theme"));
    }
}
