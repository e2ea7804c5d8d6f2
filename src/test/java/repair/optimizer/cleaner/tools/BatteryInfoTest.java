/*
 * Posts a sticky ACTION_BATTERY_CHANGED intent, builds the battery info screen on it, and checks
 * the texts, the saver's premium gate and the level image. Every screen comes from battery(),
 * which posts a fresh broadcast first so the screen finds the figures during setup. The premium
 * flag is set through Billing's static setter, so unpaid() clears it after each test and no test
 * starts as a paid user.
 */
package repair.optimizer.cleaner.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static repair.optimizer.cleaner.tools.Steps.*;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ImageView;

import com.sdk.billinglibrary.Billing;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import repair.optimizer.cleaner.R;
import repair.optimizer.cleaner.batterysaver.BatteryInfoActivity;

/**
 * The battery info screen: the battery broadcast's figures, the saver's premium gate, the level images.
 */
@RunWith(RobolectricTestRunner.class)
public class BatteryInfoTest {

    @After
    public void unpaid() {
        Billing.setPremium(false);
    }

    /** Sends the battery broadcast (discharging on USB, overheated, 3.8 V, 31.5 °C) and opens the screen. */
    private static ActivityController<BatteryInfoActivity> battery(int level) {
        // Sticky, so the intent is still there when the screen reads it during setup, and each
        // call replaces the previous one. Temperature is in tenths of a degree (315 is 31.5 °C),
        // voltage in millivolts, and with a scale of 100 the level is already a percentage.
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_OVERHEAT)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, 3800)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 315));
        return Robolectric.buildActivity(BatteryInfoActivity.class).setup();
    }

    @Test
    public void showsTheBatteryAndGatesTheSaver() {
        // Units 1 selects Fahrenheit; commit() stores it before the screen is built.
        app().getSharedPreferences("preferences", 0).edit().putInt("units", 1).commit();
        ActivityController<BatteryInfoActivity> controller = battery(45);
        BatteryInfoActivity screen = controller.get();
        assertEquals("Discharging", text(screen, R.id.txt_battery_status));
        assertEquals("USB", text(screen, R.id.txt_battery_plugged));
        assertEquals("Overheated", text(screen, R.id.txt_battery_health));
        assertEquals("3800mV", text(screen, R.id.txt_battery_voltage));
        assertEquals("45", text(screen, R.id.txt_battery_charge));
        // 31.5 °C × 9 / 5 + 32 = 88.7 °F, written with one decimal.
        assertEquals("88.7°F", text(screen, R.id.txt_battery_temp));

        // Without premium the switch is disabled, and a click on its container opens the alert
        // checked below instead.
        assertFalse(screen.findViewById(R.id.switch_saver).isEnabled());
        screen.findViewById(R.id.battery_saver_container).performClick();
        assertEquals("Premium can't be bought here.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Billing.setPremium(true);
        // Pause and resume make the screen read the premium flag again: the switch turns on and
        // the container loses its click listener, so no dialog opens.
        controller.pause().resume();
        assertTrue(screen.findViewById(R.id.switch_saver).isEnabled());
        assertFalse(screen.findViewById(R.id.battery_saver_container).hasOnClickListeners());
    }

    /** Each level shows its band's image: up to 30, 50, 60, 80, 90, 99, then full. */
    @Test
    public void levelBands() {
        // Each pair is a level and the drawable expected for it, taken at the top of a band and
        // just above it, so both edges of every band are checked: 30 still shows the 20 image, and
        // 31 moves to the 30 image.
        int[][] bands = {{30, R.drawable.battery_charging_20}, {31, R.drawable.battery_charging_30},
                {50, R.drawable.battery_charging_30}, {51, R.drawable.battery_charging_50},
                {60, R.drawable.battery_charging_50}, {61, R.drawable.battery_charging_60},
                {80, R.drawable.battery_charging_60}, {81, R.drawable.battery_charging_80},
                {90, R.drawable.battery_charging_80}, {91, R.drawable.battery_charging_90},
                {99, R.drawable.battery_charging_90}, {100, R.drawable.battery_charging_full}};
        for (int[] band : bands) {
            ImageView image = battery(band[0]).get().findViewById(R.id.img_battery);
            // The level goes into the failure message, so a wrong image names the level that
            // produced it.
            assertEquals("level " + band[0], band[1], shadowOf(image.getDrawable()).getCreatedFromResId());
        }
    }
}
