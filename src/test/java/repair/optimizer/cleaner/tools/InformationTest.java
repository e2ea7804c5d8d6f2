/*
 * Fakes the data partition's block counts, the ActivityManager memory figures and the
 * manufacturer, then builds the device info screen and checks each text it shows.
 */
package repair.optimizer.cleaner.tools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static repair.optimizer.cleaner.tools.Steps.text;

import android.app.ActivityManager;
import android.os.Build;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import repair.optimizer.cleaner.App;
import repair.optimizer.cleaner.InformationActivity;
import repair.optimizer.cleaner.R;

/**
 * The device info screen shows this device's storage, RAM, Android version and maker.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    @Test
    public void showsTheDevice() {
        // 4096-byte blocks: 64 GB in all, 20.48 GB available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 15_625_000, 5_000_000, 5_000_000);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4_000_000_000L;
        memory.availMem = 1_500_000_000L;
        shadowOf(App.getActivityManager()).setMemoryInfo(memory);
        ShadowBuild.setManufacturer("Acme");
        InformationActivity screen = Robolectric.buildActivity(InformationActivity.class).setup().get();
        // Used over total: 15,625,000 × 4096 = 64,000,000,000 bytes in all, minus 20,480,000,000
        // available, gives 43.52 GB, shown rounded as 44.
        assertEquals("44 GB / 64 GB", text(screen, R.id.txt_storage));
        // 4.0 GB total minus 1.5 GB available shows as 2.5 GB used, with one decimal.
        assertEquals("2.5 GB / 4.0 GB", text(screen, R.id.txt_memory));
        assertEquals(Build.VERSION.RELEASE_OR_CODENAME, text(screen, R.id.txt_android));
        assertEquals("Acme", text(screen, R.id.txt_manufacturer));
    }
}
