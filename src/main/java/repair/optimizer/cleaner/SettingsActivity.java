/*
 * Settings screen plus static helpers for one temperature-unit preference. The preference is
 * stored as the int "units" in the "preferences" file, where 0 means Celsius and 1 Fahrenheit.
 * Other classes call getTemperatureUnit, isCelsius and formatTemperature with any Context to read
 * it. The switch here flips the value and recreates the activity. Three rows open the same policy
 * URL, and a fourth shows the rate dialog.
 */
package repair.optimizer.cleaner;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.suke.widget.SwitchButton;

import base.ColoredToolbarActivity;

import rate.RateHelper;

import java.util.Locale;

public class SettingsActivity extends ColoredToolbarActivity {

    private SwitchButton degreeSwitch;

    public static String getTemperatureUnit(Context context) {
        final SharedPreferences pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // A missing key reads as 0, and any stored value other than 1 also falls back to Celsius.
        switch (pref.getInt("units", 0)) {
            case 0:
                return "°C";
            case 1:
                return "°F";
        }
        return "°C";
    }

    public static boolean isCelsius(Context context) {
        final SharedPreferences pref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        switch (pref.getInt("units", 0)) {
            case 0:
                return true;
            case 1:
                return false;
        }
        return true;
    }

    private void openPolicyLink(View view) {
        Uri uri = Uri.parse(getString(R.string.url_policy));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Starts the view intent only if some activity can handle it, so a device without a
        // browser does not throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Flips the stored value instead of using isChecked, so any value other than 1 becomes 1.
     * apply writes to disk asynchronously, but the in-memory preferences already hold the new
     * value when the activity is recreated.
     */
    private void onUnitToggled(SwitchButton view, boolean isChecked) {
        final SharedPreferences pref = getSharedPreferences("preferences", MODE_PRIVATE);
        final SharedPreferences.Editor edit = pref.edit();
        if (pref.getInt("units", 0) == 1)
            edit.putInt("units", 0);
        else
            edit.putInt("units", 1);
        edit.apply();
        recreate();
    }

    /**
     * The input is taken as Celsius and converted only when units is 1. For example, 25.0 becomes
     * 25 * 1.8 + 32 = 77.0 and prints as 77.0°F, with one decimal in the default locale's format.
     */
    public static String formatTemperature(Context context, double temperature) {
        final SharedPreferences pref = context.getSharedPreferences("preferences", MODE_PRIVATE);
        if (pref.getInt("units", 0) == 1) {
            temperature = temperature * 1.8 + 32;
            return String.format(Locale.getDefault(), "%1$.1f%2$s", temperature, getTemperatureUnit(context));
        } else {
            return String.format(Locale.getDefault(), "%1$.1f%2$s", temperature, getTemperatureUnit(context));
        }
    }

    private void initDegreeSwitch() {
        // Checked means Fahrenheit. The state is set before the listener is attached, so this
        // initial setChecked does not toggle the preference or recreate the screen.
        degreeSwitch.setChecked(!isCelsius(this));
        degreeSwitch.setOnCheckedChangeListener(this::onUnitToggled);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setupToolbar();

        degreeSwitch = findViewById(R.id.switch_degree);
        initDegreeSwitch();

        findViewById(R.id.settings_feedback).setOnClickListener(this::openPolicyLink);
        findViewById(R.id.settings_tos).setOnClickListener(this::openPolicyLink);
        findViewById(R.id.settings_privacy).setOnClickListener(this::openPolicyLink);
        findViewById(R.id.settings_rateus).setOnClickListener(this::openRateUs);

    }

    private void openRateUs(View view) {
        RateHelper.showRateDialog(this, false, true);
    }
}
