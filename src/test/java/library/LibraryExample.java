/*
 * Drives each bundled library part the way app code calls it and prints the outcome for reading;
 * nothing is asserted. The ad steps reuse AdsTest's recorders, so each listener call lands in one
 * list that is printed and cleared per step. The analytics steps go through the Firebase
 * connector. The Firebase app must be created before the connector is taken, and the main looper
 * must be idled before the signal result is printed.
 */
package library;

import static org.robolectric.Shadows.shadowOf;

import ads.listeners.BannerEventForwarder;
import ads.listeners.InterstitialEventForwarder;
import ads.listeners.RewardedEventForwarder;
import analytics.connector.AnalyticsConnector;
import analytics.connector.AnalyticsConnectorImpl;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import app.mirirel.QueryInfoSignalProvider;
import app.mirirel.QueryInfoStore;
import com.google.ads.mediation.unity.UnityAdsAdapterUtils.AdEvent;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;
import com.google.android.gms.ads.mediation.MediationBannerListener;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;
import com.google.android.gms.ads.mediation.MediationInterstitialListener;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.internal.measurement.zzee;
import com.google.android.material.R;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;
import com.google.firebase.events.Subscriber;
import com.unity3d.scar.adapter.common.signals.SignalCollectionListener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import remoteconfig.errors.RemoteConfigStatusException;
import resource.ByteArrayResource;
import shadow.ShadowPainter;
import ui.color.ColorAdjuster;

/** Runs the bundled library parts as their callers do and prints the results: mvn -q test -Dtest=LibraryExample */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryExample {

    @Test
    public void run() {
        Application context = RuntimeEnvironment.getApplication();
        // Every recorder taken from this instance writes into its calls list, so each print shows
        // calls from all three forwarders together.
        AdsTest listeners = new AdsTest(); // its recorders note each call they get

        var banner = new BannerEventForwarder(listeners.recorder(MediationBannerListener.class),
                listeners.recorder(MediationBannerAdapter.class));
        var interstitial = new InterstitialEventForwarder(listeners.recorder(MediationInterstitialListener.class),
                listeners.recorder(MediationInterstitialAdapter.class));
        var rewarded = new RewardedEventForwarder(listeners.recorder(MediationRewardedAdCallback.class));
        // Each event goes to all three forwarders, then the list is printed and cleared, so a
        // printed line holds only that event's calls.
        for (AdEvent event : new AdEvent[] {AdEvent.LOADED, AdEvent.CLICKED, AdEvent.REWARD, AdEvent.CLOSED}) {
            banner.dispatchEvent(event);
            interstitial.dispatchEvent(event);
            rewarded.dispatchEvent(event);
            System.out.println(event + " -> " + listeners.calls);
            listeners.calls.clear();
        }

        // The listener is called only once the main looper runs, so the print must come after the
        // idle.
        new QueryInfoSignalProvider(new QueryInfoStore()).collectSignals(context, new String[] {"inter-home"},
                new String[] {"reward-boost"}, listeners.recorder(SignalCollectionListener.class));
        shadowOf(Looper.getMainLooper()).idle(); // the ad service answers on the main thread
        System.out.println("signals -> " + listeners.calls);

        FirebaseApp app = FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("k").setProjectId("p").build());
        // getInstance takes the app and the app's Subscriber, so the connector sees the
        // data-collection switch made further down.
        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(app, context, app.get(Subscriber.class));
        Bundle params = new Bundle();
        params.putLong("bytes", 2048);
        // The event carries the parameter bytes=2048.
        connector.logEvent("frc", "clean_done", params);
        connector.logEvent("frc", "_e", null); // reserved name: dropped
        connector.setUserProperty("frc", "theme", "dark");
        var plan = new ConditionalUserProperty();
        plan.origin = "frc";
        plan.name = "plan";
        plan.value = "pro";
        plan.triggerEventName = "upgrade"; // set as a user property once "upgrade" is logged
        connector.setConditionalUserProperty(plan);
        // Logging "upgrade" after the conditional property is set triggers it, so plan should
        // appear among the printed user properties.
        connector.logEvent("frc", "upgrade", null);
        app.setDataCollectionDefaultEnabled(false); // from here on the SDK drops changes and events
        // Made after collection was switched off, this change is dropped, so theme should still
        // print as dark.
        connector.setUserProperty("frc", "theme", "light");
        System.out.println("user properties: " + connector.getUserProperties(false));
        System.out.println("events: " + zzee.zzg(context, null, null, null, new Bundle()).zzd().getLoggedEvents());

        ByteArrayResource resource = new ByteArrayResource("glide".getBytes());
        // The size is the byte count, 5 for "glide", and the bytes read back as the same text.
        System.out.println("resource: " + resource.getSize() + " bytes, " + new String(resource.get()));

        // A dark Material theme lifts a surface with elevation; the shadow below it darkens downward.
        var adjuster = new ColorAdjuster(new ContextThemeWrapper(context, R.style.Theme_MaterialComponents));
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The whole bitmap is filled with the adjusted colour; elevation goes in as pixels, 8 dp
        // times the screen density.
        canvas.drawColor(adjuster.applyOverlayIfNeeded(0xFF121212, 8 * context.getResources().getDisplayMetrics().density));
        // With size 10 the shadow's top moves from row 20 to row 10, so rows 20 and 39 both lie in
        // it while pixel 0,0 keeps the plain surface colour.
        new ShadowPainter().drawRectShadow(canvas, new Matrix(), new RectF(0, 20, 40, 40), 10);
        System.out.printf("surface at 8dp #%08X, shadowed rows 20/39 #%08X #%08X%n",
                bitmap.getPixel(0, 0), bitmap.getPixel(0, 20), bitmap.getPixel(0, 39));

        // Prints the status code the exception was built with, 429.
        System.out.println("remote config status: " + new RemoteConfigStatusException(429, "throttled").getStatusCode());
    }
}
