/*
 * Robolectric tests that build MainActivity and check its three tabs, the onboarding poll it
 * launches first, the navigation drawer and its items, the back key, and what the premium flag
 * removes. Each test builds fresh activities through start(), and frames() draws the window while
 * advancing the main looper so the drawer's slide can finish before its state is read. The poll
 * test depends on the answer being remembered between activities: after answering, a new
 * MainActivity still starts OnBoardActivity, but that activity finishes at once with no fragments.
 */
package repair.optimizer.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.tabs.TabLayout;
import com.sdk.billinglibrary.Billing;
import com.sdk.onboardlibrary.OnBoardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import poll.PollFragment;

import repair.optimizer.cleaner.batterysaver.BatteryInfoActivity;
import repair.optimizer.cleaner.filecleaner.FileCleaner1Activity;
import repair.optimizer.cleaner.hiddenapps.HiddenAppsActivity;

/**
 * The main screen: start with onboarding, the drawer, back, and what premium hides.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Runs after every test, including failed ones, so a test that turned premium on cannot change
     * what the next test's activities show.
     */
    @After
    public void unpaid() {
        Billing.setPremium(false);
    }

    /**
     * setup() drives the activity through create, start, resume and visible, so the returned
     * screen is resumed and laid out.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs frames so that the drawer's slide animation moves. */
    private static void frames(MainActivity activity) {
        // Forty steps of 16 ms give about 640 ms of looper time; each step first draws the whole
        // decor view onto a 720x1280 bitmap, because the drawer moves during drawing and idling
        // alone would not slide it.
        for (int i = 0; i < 40; i++) {
            activity.getWindow().getDecorView().draw(new android.graphics.Canvas(
                    android.graphics.Bitmap.createBitmap(720, 1280, android.graphics.Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        }
    }

    /**
     * Takes the oldest started intent not yet read, so repeated calls see launches in order; it
     * throws NullPointerException when nothing was started.
     */
    private static String startedClass(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** The poll shows until it is answered, and not again after; a page with no radio group frees Next. */
    @Test
    public void startsOnTheThreeTabsWithTheOnboardingPollOnTop() {
        MainActivity main = start();
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Tests", tabs.getTabAt(2).getText().toString());
        // The first launch of the main screen starts onboarding on top of it.
        assertEquals(OnBoardActivity.class.getName(), startedClass(main));

        OnBoardActivity poll = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        View next = poll.getNextButtonView();
        // With no answer chosen, Next must stay disabled, both its text and arrow, and the poll
        // must not finish.
        next.performClick();
        assertFalse(next.findViewById(R.id.txt_next).isEnabled());
        assertFalse(next.findViewById(R.id.arrow_next).isEnabled());
        assertFalse(poll.isFinishing());
        ((RadioButton) poll.findViewById(R.id.poll_answer_slow)).setChecked(true);
        assertTrue(next.findViewById(R.id.txt_next).isEnabled());
        assertTrue(next.findViewById(R.id.arrow_next).isEnabled());
        // Once an answer is checked, the same click finishes the poll.
        next.performClick();
        assertTrue(poll.isFinishing());
        // A page whose layout has no radio group must leave Next clickable.
        poll.getSupportFragmentManager().beginTransaction()
                .add(R.id.poll_container, PollFragment.newInstance(R.layout.activity_test_black)).commitNow();
        assertTrue(next.isClickable());

        // A second main screen still starts onboarding, but that onboarding finishes at once and
        // adds no poll fragment, because the answer is kept.
        assertEquals(OnBoardActivity.class.getName(), startedClass(start()));
        OnBoardActivity again = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertTrue(again.getSupportFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void drawerOpensAndEachItemOpensItsScreen() {
        MainActivity main = start();
        // Drops the onboarding launch so that startedClass below sees only the launches caused by
        // drawer clicks.
        shadowOf(main).clearNextStartedActivities();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        main.findViewById(R.id.btn_drawer).performClick();
        frames(main);
        assertTrue(drawer.isOpen());
        main.findViewById(R.id.drawer_back).performClick();
        frames(main);
        assertFalse(drawer.isOpen());

        // Parallel arrays: clicking items[i] must start screens[i], so both need the same length
        // and order.
        int[] items = {R.id.drawer_device_info, R.id.drawer_hidden_apps, R.id.drawer_battery_saver, R.id.drawer_junk_cleaner};
        Class<?>[] screens = {InformationActivity.class, HiddenAppsActivity.class, BatteryInfoActivity.class,
                FileCleaner1Activity.class};
        for (int i = 0; i < items.length; i++) {
            main.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), startedClass(main));
        }
        // Rate us shows a dialog and leaves the main screen running.
        main.findViewById(R.id.drawer_rate_us).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void backClosesTheDrawerElseAsksForARatingAndLeaves() {
        MainActivity main = start();
        DrawerLayout drawer = main.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START);
        frames(main);
        // With the drawer open, back only closes it, so no rating dialog may appear yet.
        main.onBackPressed();
        frames(main);
        assertFalse(drawer.isOpen());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With the drawer closed, back shows the rating dialog instead of finishing at once.
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(main.isFinishing());
        shadowOf(main).clearNextStartedActivities();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive click before the started intent and finishing state
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        // The store link names the app's package, and accepting it also finishes the main screen.
        assertEquals("market://details?id=repair.optimizer.cleaner", store.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void premiumHidesTheBannerAndTheLinkingBlocks() {
        MainActivity unpaid = start();
        // Without premium, the drawer's linking container has at least one child and the banner
        // opens a dialog.
        assertTrue(((ViewGroup) unpaid.findViewById(R.id.drawer_linking_container)).getChildCount() > 0);
        unpaid.findViewById(R.id.banner_pro).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Premium is switched on before the second main screen is built, so the banner is gone and
        // both linking containers are empty.
        Billing.setPremium(true);
        MainActivity paid = start();
        assertEquals(View.GONE, paid.findViewById(R.id.banner_pro).getVisibility());
        assertEquals(0, ((ViewGroup) paid.findViewById(R.id.drawer_linking_container)).getChildCount());
        assertEquals(0, ((ViewGroup) paid.findViewById(R.id.linking_container)).getChildCount());
    }
}
