/*
 * Application subclass that, at startup, keeps the application context and ActivityManager in
 * static fields and initialises billing with an empty ready callback.
 */
package repair.optimizer.cleaner;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.sdk.billinglibrary.Billing;

public class App extends Application {

    private static Context context;
    private static ActivityManager activityManager;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Read through getActivityManager, which returns null if called before onCreate has run.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        Billing.init(this, false, App::onBillingReady);
    }

    public static ActivityManager getActivityManager() {
        return activityManager;
    }

    private static void onBillingReady() {
    }
}
