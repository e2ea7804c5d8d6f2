package repair.optimizer.cleaner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import repair.optimizer.cleaner.fulltest.ActivityFullTest;

/**
 * The base activities' toolbar back control, and leaving a screen stopping its worker.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Test
    public void toolbarBackLeavesTheFullTestBeforeItsScanOpensTheThreatScreen() throws Exception {
        TestPackages.install("com.bad", 0, false, TestPackages.EICAR.getBytes());
        ActivityController<ActivityFullTest> controller = Robolectric.buildActivity(ActivityFullTest.class).setup();
        ActivityFullTest activity = controller.get();
        activity.findViewById(R.id.toolbar_back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();

        // The scan starts after one second and takes 200 ms an app; running on would open the
        // threat screen.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
