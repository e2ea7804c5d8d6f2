package utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

/**
 * Battery readings from the sticky ACTION_BATTERY_CHANGED broadcast and BatteryManager.
 */
public class BatteryStatusProvider {

    /** One snapshot. Codes are BatteryManager's; all are 0 when no battery broadcast was sent. */
    public static class BatteryStatus {
        public int status;
        public int plugged;
        public int health;
        /** Millivolts. */
        public int voltage;
        /** Percent. */
        public int level;
        /** Degrees Celsius. */
        public double temperature;
        /** Milliseconds until full, -1 when unknown. */
        public long chargeTime = -1;
    }

    /** Reads the last battery broadcast without registering a receiver. */
    public static BatteryStatus getBatteryStatus(Context context) {
        BatteryStatus result = new BatteryStatus();
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            result.status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            result.plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            result.health = battery.getIntExtra(BatteryManager.EXTRA_HEALTH, 0);
            result.voltage = battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            if (scale > 0) result.level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
            // The broadcast gives tenths of a degree, e.g. 315 is 31.5 °C.
            result.temperature = battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            BatteryManager manager = context.getSystemService(BatteryManager.class);
            if (manager != null) result.chargeTime = manager.computeChargeTimeRemaining();
        }
        return result;
    }
}
