package utils;

import android.app.ActivityManager;

import repair.optimizer.cleaner.App;

/**
 * RAM readings from the ActivityManager that App keeps.
 */
public class MemoryUtils {

    /** Used and total bytes of RAM, formatted as storage is. */
    public static class MemoryInfo extends StorageUtils.StorageInfo {
        MemoryInfo(long used, long total) {
            super(used, total);
        }
    }

    /** Used RAM is the total less what the system reports as available. */
    public static MemoryInfo getMemoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        App.getActivityManager().getMemoryInfo(info);
        return new MemoryInfo(info.totalMem - info.availMem, info.totalMem);
    }
}
