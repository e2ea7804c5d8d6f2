/*
 * Tests SuccessActivity's buttons and the hardware test screens built from TestActivity. Each
 * button click finishes the success screen, so every click goes to a fresh activity from
 * success(), and clickOn returns the intent that click started. The test screens are chosen by the
 * "test" extra; the tests advance the main looper to let timed work run, then check that close
 * finishes, that vibration starts and stops, and that the sensor view takes a drag.
 */
package repair.optimizer.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import repair.optimizer.cleaner.hiddenapps.HiddenAppsActivity;
import repair.optimizer.cleaner.memorycleaner.MemoryCleanerActivity;
import repair.optimizer.cleaner.permissionscanner.PermissionScannerActivity;

/**
 * The success screen's follow-up buttons and the hardware test screens.
 */
@RunWith(RobolectricTestRunner.class)
public class SuccessAndTestScreensTest {

    /**
     * The extra_text value is what the screen must show in txt_success.
     */
    private static SuccessActivity success() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SuccessActivity.class)
                .putExtra("extra_text", "All clean");
        return Robolectric.buildActivity(SuccessActivity.class, intent).setup().get();
    }

    /**
     * Every button checked here must finish the success screen; the returned intent is null if the
     * click started nothing.
     */
    private static Intent clickOn(SuccessActivity activity, int button) {
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void successShowsTheTextAndEachButtonMovesOn() {
        SuccessActivity activity = success();
        assertEquals("All clean", ((TextView) activity.findViewById(R.id.txt_success)).getText().toString());
        // For the CPU button only the type extra is checked, not which screen it opens.
        assertEquals("cpu", clickOn(activity, R.id.btn_cpu).getStringExtra("type"));
        Intent cooling = clickOn(success(), R.id.btn_cooling);
        assertEquals(MemoryCleanerActivity.class.getName(), cooling.getComponent().getClassName());
        assertEquals("cooler", cooling.getStringExtra("type"));
        assertEquals(PermissionScannerActivity.class.getName(),
                clickOn(success(), R.id.btn_permission).getComponent().getClassName());
        assertEquals(HiddenAppsActivity.class.getName(),
                clickOn(success(), R.id.btn_hidden).getComponent().getClassName());

        // The Tests button's intent is fed to a new main screen, which must open on page 2, the
        // third tab.
        Intent tests = clickOn(success(), R.id.btn_test);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tests).setup().get();
        assertEquals(2, ((ViewPager2) main.findViewById(R.id.viewpager)).getCurrentItem());
        // The close icon only has to finish the screen; whatever it starts is not read.
        clickOn(success(), R.id.img_close);
    }

    private static TestActivity test(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class).putExtra("test", name);
        return Robolectric.buildActivity(TestActivity.class, intent).setup().get();
    }

    @Test
    public void testScreensRunUntilClosed() {
        // Each of these screens runs 2 s of looper time before close, so close is checked while
        // its timed work is under way.
        for (String name : new String[] {"black", "rgb", "dynamic"}) {
            TestActivity activity = test(name);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            activity.findViewById(R.id.btn_close).performClick();
            assertTrue(name, activity.isFinishing());
        }

        // After 600 ms of looper time the vibration screen must have the vibrator running.
        TestActivity vibration = test("vibration");
        Vibrator vibrator = (Vibrator) vibration.getSystemService(Context.VIBRATOR_SERVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(shadowOf(vibrator).isVibrating());
        vibration.findViewById(R.id.btn_close).performClick();
        // Right after close the main looper must report idle.
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
        // A second vibration screen from the same intent is left by back and destroyed; 2 s later
        // the vibrator must have stopped.
        ActivityController<TestActivity> back = Robolectric.buildActivity(TestActivity.class, vibration.getIntent()).setup();
        back.get().onBackPressed();
        back.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(shadowOf(vibrator).isVibrating());

        TestActivity sensor = test("sensor");
        ViewGroup container = sensor.findViewById(R.id.container);
        // The sensor screen must have put a view into its container before any touch.
        assertNotNull(container.getChildAt(0));
        long now = SystemClock.uptimeMillis();
        // A drag from (10, 10) to (60, 60), as down, move and up events with the same timestamp,
        // goes straight to that view; the screen must still close afterwards.
        container.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        container.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 60, 60, 0));
        container.getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 60, 60, 0));
        sensor.findViewById(R.id.btn_close).performClick();
        assertTrue(sensor.isFinishing());
    }
}
