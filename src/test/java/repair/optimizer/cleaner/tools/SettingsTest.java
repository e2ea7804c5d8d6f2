/*
 * Checks the temperature unit, stored as the int "units" in the "preferences" shared preferences.
 * The settings switch writes it, and SettingsActivity's static helpers read it to choose the unit
 * and to format a Celsius value. units() writes the value directly, without going through the
 * screen.
 */
package repair.optimizer.cleaner.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static repair.optimizer.cleaner.tools.Steps.app;

import android.os.Looper;
import android.view.MotionEvent;

import com.suke.widget.SwitchButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import repair.optimizer.cleaner.R;
import repair.optimizer.cleaner.SettingsActivity;

/**
 * The temperature unit: its switch in settings, and how temperatures are written in each unit.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void units(int value) {
        // commit() writes synchronously, so the next helper call reads the new value.
        app().getSharedPreferences("preferences", 0).edit().putInt("units", value).commit();
    }

    @Test
    public void degreeSwitchTurnsToFahrenheit() {
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SwitchButton degrees = screen.findViewById(R.id.switch_degree);
        // A down and an up at the same point make a tap on the switch.
        degrees.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        degrees.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Lets the switch's delayed work on the main looper run before the unit is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 25 × 9 / 5 + 32 = 77.0.
        assertEquals("77.0°F", SettingsActivity.formatTemperature(app(), 25));
    }

    /** 0 is Celsius, 1 Fahrenheit (converted from Celsius), any other stored value Celsius. */
    @Test
    public void temperatureUnits() {
        // Nothing stored yet, so the unit is Celsius.
        assertEquals("°C", SettingsActivity.getTemperatureUnit(app()));
        assertEquals("25.0°C", SettingsActivity.formatTemperature(app(), 25));
        units(1);
        assertEquals("°F", SettingsActivity.getTemperatureUnit(app()));
        // -40 is the same in both scales, and 37 × 9 / 5 + 32 = 98.6.
        assertEquals("-40.0°F", SettingsActivity.formatTemperature(app(), -40));
        assertEquals("98.6°F", SettingsActivity.formatTemperature(app(), 37));
        units(7);
        assertEquals("°C", SettingsActivity.getTemperatureUnit(app()));
        // A Celsius value is written unconverted, with one decimal.
        assertEquals("36.6°C", SettingsActivity.formatTemperature(app(), 36.6));
        assertTrue(SettingsActivity.isCelsius(app()));
    }
}
