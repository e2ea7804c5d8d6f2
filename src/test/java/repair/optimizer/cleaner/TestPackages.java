package repair.optimizer.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** Installs made-up packages on the Robolectric device and waits for the app's worker threads. */
public class TestPackages {

    /** The standard antivirus test string (EICAR test file). */
    public static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    public static Application context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Installs a package labelled by its name, whose APK file holds apk, with ApplicationInfo flags
     * and requested permissions; launcher gives it a launcher activity.
     */
    public static void install(String name, int flags, boolean launcher, byte[] apk, String... permissions)
            throws Exception {
        File file = new File(context().getCacheDir(), name + ".apk");
        Files.write(file.toPath(), apk);
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = file.getPath();
        ShadowPackageManager pm = shadowOf(context().getPackageManager());
        pm.installPackage(info);
        if (launcher) {
            ComponentName main = new ComponentName(name, name + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /** Runs the main looper until done holds, for at most 40 s of real time. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 40_000; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
