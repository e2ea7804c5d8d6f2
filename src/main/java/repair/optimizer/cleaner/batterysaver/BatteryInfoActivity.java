/*
 * Shows a one-time snapshot of the battery, read in onCreate: charge status, power source,
 * voltage, health, level, temperature and an image chosen by level. A switch starts or stops
 * BatterySaverService, and its initial state comes from whether that service is already running.
 * onResume disables the switch for non-premium users and makes its container open the purchase
 * screen instead. The optimize button opens MemoryCleanerActivity with the extra "type" set to
 * "cooler".
 */
package repair.optimizer.cleaner.batterysaver;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.sdk.billinglibrary.Billing;
import com.suke.widget.SwitchButton;

import base.ColoredToolbarActivity;

import utils.BatteryStatusProvider;

import repair.optimizer.cleaner.R;
import repair.optimizer.cleaner.SettingsActivity;
import repair.optimizer.cleaner.memorycleaner.MemoryCleanerActivity;

public class BatteryInfoActivity extends ColoredToolbarActivity {

    private TextView chargeText;
    private TextView tempText;
    private TextView timeText;
    private ImageView batteryImage;
    private SwitchButton saverSwitch;

    private void openMemoryCleaner(View view) {
        Intent intent = new Intent(this, MemoryCleanerActivity.class);
        intent.putExtra("type", "cooler");
        startActivity(intent);
    }

    /**
     * Compares the requested state with the service's actual state, so it never starts a second
     * request or stops a service that is not running.
     */
    private void onSaverToggled(SwitchButton button, boolean isChecked) {
        boolean isRunning = BatterySaverService.isServiceRunning(this);
        if (isChecked) {
            if (!isRunning) {
                startSaverService(this);
            }
        } else {
            if (isRunning) {
                stopService(new Intent(this, BatterySaverService.class));
            }
        }
    }

    /**
     * The snapshot is read once per call and is only requested from onCreate, so the screen does
     * not refresh while open.
     */
    private void updateBatteryInfo() {

        BatteryStatusProvider.BatteryStatus batteryStatus = BatteryStatusProvider.getBatteryStatus(this);

        TextView batteryHealth = findViewById(R.id.txt_battery_health);
        TextView batteryStatusTxt = findViewById(R.id.txt_battery_status);
        TextView batteryPlugged = findViewById(R.id.txt_battery_plugged);
        TextView batteryVoltage = findViewById(R.id.txt_battery_voltage);

        // A status value with no matching case leaves the text as the layout supplied it.
        switch (batteryStatus.status) {
            case BatteryManager.BATTERY_STATUS_CHARGING:

                long minutes = batteryStatus.chargeTime;
                // -1 means the remaining charge time is unknown
                if (minutes == -1L) {
                    batteryStatusTxt.setText(R.string.batterymgr_charging);
                } else {
                    // chargeTime is divided by 60000, so it is read as milliseconds and shown in
                    // whole minutes; the cast applies to minutes before dividing, for example
                    // 5,400,000 becomes 90.
                    batteryStatusTxt.setText(getString(R.string.batterymgr_charging_time, (int) minutes / 60000));
                }

                break;

            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batteryStatusTxt.setText(R.string.batterymgr_discharging);
                break;

            case BatteryManager.BATTERY_STATUS_FULL:
                batteryStatusTxt.setText(R.string.batterymgr_charged);
                break;

            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batteryStatusTxt.setText(R.string.batterymgr_not_charging);
                break;

            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                batteryStatusTxt.setText(R.string.batterymgr_unknown);
                break;
        }

        // A value of 0 shows the not-present text; any value not listed leaves the text unchanged.
        switch (batteryStatus.plugged) {
            case 0:
                batteryPlugged.setText(R.string.batterymgr_not_present);
                break;

            case BatteryManager.BATTERY_PLUGGED_AC:
                batteryPlugged.setText(R.string.batterymgr_plugged_ac);
                break;

            case BatteryManager.BATTERY_PLUGGED_USB:
                batteryPlugged.setText(R.string.batterymgr_plugged_usb);
                break;

            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                batteryPlugged.setText(R.string.batterymgr_plugged_wireless);
                break;
        }

        batteryVoltage.setText(batteryStatus.voltage + "mV");

        // The default label sits in the middle, but Java still tries every case first, so only
        // values not listed here, including BATTERY_HEALTH_GOOD, show the good text.
        switch (batteryStatus.health) {

            case BatteryManager.BATTERY_HEALTH_COLD:
                batteryHealth.setText(R.string.batterymgr_health_cold);
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                batteryHealth.setText(R.string.batterymgr_health_dead);
                break;
            default:
                batteryHealth.setText(R.string.batterymgr_health_good);
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                batteryHealth.setText(R.string.batterymgr_health_overheat);
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                batteryHealth.setText(R.string.batterymgr_health_overvoltage);
                break;
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                batteryHealth.setText(R.string.batterymgr_health_unknown);
                break;

            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                batteryHealth.setText(R.string.batterymgr_health_failure);
                break;
        }

        // Charge
        chargeText.setText(String.valueOf(batteryStatus.level));

        // Temp
        tempText.setText(SettingsActivity.formatTemperature(this, batteryStatus.temperature));

        // Battery state image
        if (batteryStatus.level <= 30) {
            // Levels are checked in rising order, so the first matching limit wins: level 55 fails
            // <= 50 and passes <= 60, which shows battery_charging_50. Only levels above 99 reach
            // the full image.
            batteryImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_20, null));
        } else if (batteryStatus.level <= 50) {
            batteryImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_30, null));
        } else if (batteryStatus.level <= 60) {
            batteryImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_50, null));
        } else if (batteryStatus.level <= 80) {
            batteryImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_60, null));
        } else if (batteryStatus.level <= 90) {
            batteryImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_80, null));
        } else if (batteryStatus.level <= 99) {
            batteryImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_90, null));
        } else {
            batteryImage.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.battery_charging_full, null));
        }
    }

    /**
     * The switch is checked before the listener is attached, so setting its initial state does not
     * call onSaverToggled.
     */
    private void setupSaverSwitch() {
        if (BatterySaverService.isServiceRunning(this)) {
            saverSwitch.setChecked(true);
        }
        saverSwitch.setOnCheckedChangeListener((button, isChecked) -> onSaverToggled(button, isChecked));
    }

    /**
     * On Android O and later the service must be started as a foreground service, and it must then
     * call startForeground soon after, which BatterySaverService does at the start of
     * onHandleIntent.
     */
    public static void startSaverService(Context context) {
        Intent serviceIntent = new Intent(context, BatterySaverService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }
    }

    /**
     * updateBatteryInfo runs only after the views it writes to have been assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_info);
        setupToolbar();
        setToolbarTextColor("#252525");
        getWindow().setStatusBarColor(Color.parseColor("#f1f2f6"));

        this.chargeText = findViewById(R.id.txt_battery_charge);
        this.tempText = findViewById(R.id.txt_battery_temp);
        this.timeText = findViewById(R.id.txt_battery_time);
        this.batteryImage = findViewById(R.id.img_battery);

        this.saverSwitch = findViewById(R.id.switch_saver);

        this.updateBatteryInfo();
        findViewById(R.id.btn_optimize).setOnClickListener(this::openMemoryCleaner);
        this.setupSaverSwitch();
    }

    /**
     * The check runs on every resume, so a purchase made in the billing screen takes effect when
     * the user comes back. Setting the listener to null removes the redirect for premium users.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!Billing.isPremium()) {
            this.saverSwitch.setEnabled(false);
            findViewById(R.id.battery_saver_container).setOnClickListener(this::openBilling);
        } else {
            this.saverSwitch.setEnabled(true);
            findViewById(R.id.battery_saver_container).setOnClickListener(null);
        }
    }

    private void openBilling(View view) {
        Billing.showPurchase(this);
    }
}
