/*
 * Tests that each button on the main screen's three pages starts the right screen with the string
 * extra that screen reads. showTab builds a new MainActivity, jumps its pager to one page and
 * clears the launches made during creation; opens then clicks a button on that page and checks the
 * intent it started. Because the premium flag is switched on in one test, unpaid() turns it off
 * after each test.
 */
package repair.optimizer.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.sdk.billinglibrary.Billing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import repair.optimizer.cleaner.appmanager.AppManagerActivity;
import repair.optimizer.cleaner.backuping.BackupActivity;
import repair.optimizer.cleaner.batterysaver.BatteryInfoActivity;
import repair.optimizer.cleaner.duplicatesearch.DuplicateSearch1Activity;
import repair.optimizer.cleaner.filecleaner.FileCleaner1Activity;
import repair.optimizer.cleaner.fulltest.ActivityFullTest;
import repair.optimizer.cleaner.hiddenapps.HiddenAppsActivity;
import repair.optimizer.cleaner.memorycleaner.MemoryCleanerActivity;
import repair.optimizer.cleaner.permissionscanner.PermissionScannerActivity;

/**
 * Each tab's buttons open their screens with the extras those screens read.
 */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    /**
     * Set by showTab and read by opens, so each test must call showTab before clicking.
     */
    private MainActivity main;

    /**
     * Runs after every test, including failed ones, so the premium flag set in the tools test
     * cannot reach other tests.
     */
    @After
    public void unpaid() {
        Billing.setPremium(false);
    }

    /**
     * Passing false as the second argument jumps straight to the page with no smooth scroll;
     * idling then runs the posted work so the page's buttons exist, and clearing removes what the
     * main screen started on creation, such as onboarding.
     */
    private void showTab(int position) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager2) main.findViewById(R.id.viewpager)).setCurrentItem(position, false);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main).clearNextStartedActivities();
    }

    /** Clicks the button and checks the screen started, and its extra when one is given. */
    private void opens(int button, Class<?> screen, String extra, String value) {
        // If the click starts nothing, getNextStartedActivity returns null and the next line
        // throws NullPointerException.
        main.findViewById(button).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A null extra name skips the extra check and only the started class is compared.
        if (extra != null) {
            assertEquals(value, intent.getStringExtra(extra));
        }
    }

    @Test
    public void dashboardButtons() {
        showTab(0);
        opens(R.id.btn_fast_repair, ActivityFullTest.class, null, null);
        // The three memory cleaner buttons open the same screen and differ only in the type extra:
        // booster, cpu and cooler.
        opens(R.id.btn_fast_boost, MemoryCleanerActivity.class, "type", "booster");
        opens(R.id.btn_cpu_booster, MemoryCleanerActivity.class, "type", "cpu");
        opens(R.id.btn_battery_cooling, MemoryCleanerActivity.class, "type", "cooler");
        opens(R.id.btn_junk_cleaner, FileCleaner1Activity.class, null, null);
        opens(R.id.btn_battery_saver, BatteryInfoActivity.class, null, null);
        opens(R.id.btn_settings, SettingsActivity.class, null, null);
    }

    @Test
    public void toolsButtonsWithDuplicateSearchForPremiumOnly() {
        showTab(1);
        opens(R.id.btn_hidden_apps, HiddenAppsActivity.class, null, null);
        opens(R.id.btn_device_info, InformationActivity.class, null, null);
        opens(R.id.btn_permission_manager, PermissionScannerActivity.class, null, null);
        opens(R.id.btn_app_manager, AppManagerActivity.class, null, null);
        opens(R.id.btn_backup, BackupActivity.class, null, null);

        // Without premium, duplicate search starts nothing and shows a dialog instead.
        main.findViewById(R.id.btn_search_duplicates).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Premium is switched on with the same activity still showing, and the next click goes
        // through, so the flag is read at click time.
        Billing.setPremium(true);
        opens(R.id.btn_search_duplicates, DuplicateSearch1Activity.class, null, null);
    }

    @Test
    public void testsButtons() {
        showTab(2);
        // Each test button sets the "test" extra that TestActivity reads; the speaker button sends
        // "dynamic".
        opens(R.id.btn_test_black, TestActivity.class, "test", "black");
        opens(R.id.btn_test_rgb, TestActivity.class, "test", "rgb");
        opens(R.id.btn_test_sensor, TestActivity.class, "test", "sensor");
        opens(R.id.btn_test_vibration, TestActivity.class, "test", "vibration");
        opens(R.id.btn_test_speaker, TestActivity.class, "test", "dynamic");
    }
}
